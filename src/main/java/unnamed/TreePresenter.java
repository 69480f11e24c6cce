/*
 * Keeps an ordered list of NodeWrapper items, one per RenameOptions, and updates it from
 * TreeListener events. Additions append wrappers only for targets not already present, and
 * removals drop the first matching wrapper; both then push an UpdateEvent carrying the items to
 * registered Selectable listeners. Change events switch AttributeLookup on or off per target
 * according to clash mode, without notifying anyone. buildTree turns the current items into a
 * one-level SceneNode tree. Targets are always matched by identity with ==.
 */
package unnamed;

import annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class TreePresenter implements TreeListener {

    private PropertyBag settings = new PropertyBag();

    public PropertyBag getSettings() {
        return settings;
    }

    protected final List<NodeWrapper> items = new ArrayList<>();

    /**
     * Returns the live list, so changes made by callers change this presenter's state directly.
     */
    public List<NodeWrapper> getItems() {
        return items;
    }

    /**
     * Linear scan comparing keys with ==; returns the first match or null.
     */
    public NodeWrapper findItem(@NotNull Archive archive) {
        if (items == null)
            return null;
        for (NodeWrapper wrapper :
                items) {
            if (wrapper.getKey() == archive)
                return wrapper;
        }
        return null;
    }

    List<Selectable> listeners = new ArrayList<>();

    public TreePresenter() {
    }

    /**
     * Runs the no-argument constructor first, then fills items; no listeners exist yet, so nobody
     * is notified.
     */
    public TreePresenter(List<RenameOptions> nodes) {
        this();
        setNodes(nodes);
    }

    /**
     * The root's NodeData wraps null, and each item becomes one direct child in list order. With
     * no items, the root is returned alone.
     */
    public SceneNode buildTree() {
        SceneNode root = new SceneNode();
        root.setOwner(new NodeData(null));
        if (CollectionUtil.isEmpty(items))
            return root;
        for (NodeWrapper wrapper : items) {
            SceneNode node = new SceneNode();
            root.addChild(node);
            node.setOwner(new NodeData(wrapper));
        }
        return root;
    }

    /**
     * Clears before checking, so a null or empty argument leaves the presenter empty. No listeners
     * are notified.
     */
    public void setNodes(List<RenameOptions> nodes) {
        items.clear();
        if (CollectionUtil.isEmpty(nodes))
            return;
        for (RenameOptions options : nodes) {
            items.add(new NodeWrapper(this, options));
        }
    }

    /**
     * contains uses equals, so registering an equal listener twice keeps one entry.
     */
    public void addListener(@NotNull Selectable listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);

    }

    public void removeListener(@NotNull Selectable listener) {
        listeners.remove(listener);
    }

    /**
     * Only logs; unlike onLoadFailed, this does not notify listeners.
     */
    @Override
    public void onFailure(TreeEvent event) {
        Log.logger.error(messages[1]);
    }

    @Override
    public void onAdded(TreeEvent event) {
        // items grows during this loop. If an event carries two options with the same target, the
        // second one finds the first's wrapper and is skipped.
        event.getChanged().forEach(target -> {
            boolean found = false;
            for (NodeWrapper wrapper : getItems()) {
                if (wrapper.getKey() == target.getTarget()) {
                    found = true;
                    break;
                }
            }
            if (!found)
                items.add(new NodeWrapper(this, target));
        });
        notifyListeners();
    }

    @Override
    public void onRemoved(TreeEvent event) {
        event.getChanged().forEach(target -> {
            NodeWrapper found = null;
            for (NodeWrapper wrapper : getItems()) {
                if (wrapper.getKey() == target.getTarget()) {
                    found = wrapper;
                    break;
                }
            }
            // When nothing matches, found is null, and remove(null) changes the list only if it
            // holds a null element.
            items.remove(found);
        });
        notifyListeners();
    }

    @Override
    public void onChanged(TreeEvent event) {
        // Applies each options' clash mode to its target; the item list and listeners are left
        // untouched.
        event.getChanged().forEach(options -> {
            if (options.isClashMode())
                AttributeLookup.getInstance().enable(options.getTarget());
            else
                AttributeLookup.getInstance().disable(options.getTarget());
        });
    }

    @Override
    public void onLoadFailed(TreeEvent event) {
        // Logs the failure, then notifies so listeners refresh with the items already held.
        Log.logger.error(messages[0]);
        notifyListeners();
    }

    void notifyListeners() {
        UpdateEvent ev = new UpdateEvent(false).withItems(items);
        // Listeners are updated in registration order, all with the same event object.
        listeners.forEach(l -> l.update(ev));
    }

    /**
     * Two log messages: index 0 for load failures and index 1 for other failures.
     */
    private static final String[] messages;

    static {
        // Decodes the message table.
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // First chunk length; later lengths are read from the character after each chunk.
        char chunkLength = '\u0019';
        int position = -1;
        outer: while (true) {
            if (encoded.isEmpty()) { messages = decoded; break; } // the table is empty: the strings stay unset
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int charCount = chars.length;
            int charIndex = 0;
            int limit = charCount;
            char[] buffer = chars;
            int key = 94;
            int state;
            if (charCount <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int stepKey = key;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char[] out = target;
                        int outIndex = targetIndex;
                        int mixKey = stepKey;
                        char original = target[targetIndex];
                        int salt;
                        switch (charIndex % 7) {
                            case 0:
                                salt = 36;
                                break;
                            case 1:
                                salt = 70;
                                break;
                            case 2:
                                salt = 47;
                                break;
                            case 3:
                                salt = 27;
                                break;
                            case 4:
                                salt = 40;
                                break;
                            case 5:
                                salt = 109;
                                break;
                            default:
                                salt = 114;
                                break;
                        }
                        // Each character is XORed with key ^ salt, with salt chosen by the index
                        // mod 7.
                        out[outIndex] = (char) (original ^ (mixKey ^ salt));
                        charIndex++;
                        if (key != 0) {
                            break;
                        }
                        stepKey = key;
                        target = buffer;
                        targetIndex = key;
                    }
                    state = 1;
                    continue;
                }
                int bound = limit;
                char[] unusedBuffer = buffer;
                int unusedKey = key;
                limit = bound;
                // A chunk is complete once every character has been transformed; it is then
                // interned and stored in order.
                if (bound <= charIndex) {
                    String value = new String(buffer).intern();
                    int unusedLimit = limit;
                    decoded[index++] = value;
                    if ((position += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(position);
                        break;
                    }
                    messages = decoded;
                    break outer;
                }
                state = 0;
            }
        }
    }
}
