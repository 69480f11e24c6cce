/*
 * Adapts one RenameOptions so that TreePresenter can show it as a tree item with its own menu,
 * evaluation and properties. The item's key is the options' target Archive, and the getters
 * forward to that target, to the options, or to Cache, returning null or empty text when something
 * is absent. getMenuItems builds a context menu in a fixed order: a clash-mode toggle, a select
 * action, then the entries from the target's own menu whose labels match five message strings,
 * added disabled. Strings come from a static message table decoded at class load.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Exported
public class NodeWrapper implements ActionHandler, Evaluator, ItemProvider, TreeElement {

    private TreePresenter owner;
    private RenameOptions node;

    public NodeWrapper(TreePresenter owner, RenameOptions options) {
        this.owner = owner;
        this.node = options;
    }

    public RenameOptions getNode() {
        return node;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * TreePresenter matches wrappers to event targets by comparing this key with ==; it is null
     * when there are no options.
     */
    public Archive getKey() {
        return node != null ? node.getTarget() : null;
    }

    /**
     * Looks the entry up in Cache together with the wrapped options; null when there are no
     * options.
     */
    @Exported
    public Object getValue(String entry) {
        if (node == null) {
            return null;
        }
        return Cache.get(entry, node);
    }

    /**
     * Turns a missing value into "", so callers always receive a String, even though the declared
     * type is Object.
     */
    public Object getText(String entry) {
        Object value = getValue(entry);
        if (value == null)
            return "";
        return value.toString();
    }

    /**
     * Unlike getStringProperty, this falls back to null rather than "".
     */
    public Object getProperty(String propertyName) {
        if (node != null && node.getTarget() != null)
            return node.getTarget().getObject(propertyName);
        return null;
    }

    public String getStringProperty(String propertyName) {
        if (node != null && node.getTarget() != null)
            return node.getTarget().getString(propertyName);
        return "";
    }

    @Override
    public List<MenuEntry> getMenuItems(MenuContext context) {
        List<MenuEntry> items = new ArrayList<>();
        if (node == null)
            return items;
        addBasicItems(items);
        addExtraItems(items, context);

        List<MenuEntry> children = findChildren(context);
        // Allowlist of labels, each formatted with no arguments and matched against entry labels
        // with equals through List.contains.
        List<String> included = new ArrayList<>();
        included.add(Message2.format(messages[11], new Object[0]));
        included.add(Message2.format(messages[8], new Object[0]));
        included.add(Message2.format(messages[10], new Object[0]));
        included.add(Message2.format(messages[6], new Object[0]));
        included.add(Message2.format(messages[9], new Object[0]));

        List<MenuEntry> cloned = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            MenuEntry entry = children.get(i);
            // Null children are logged with their index and skipped, so their positions shift
            // nothing else.
            if (entry == null) {
                Log.logger.warn(messages[2], i);
                continue;
            }

            // Only entries whose label is in the allowlist are kept, and each is replaced by the
            // entry returned from withEnabled(false).
            if (included.contains(entry.getLabel()))
                cloned.add(entry.withEnabled(false));
        }

        items.addAll(cloned);
        return items;
    }

    /**
     * Assumes options are present; only getMenuItems calls it, after its null check. Document3 is
     * tested before Node7, and each builds its menu with the context bound to itself. Any other or
     * null target is logged by class and yields an immutable empty list.
     */
    protected List<MenuEntry> findChildren(MenuContext context) {
        Archive item = null;
        item = node.getTarget();
        if (item != null) {
            if (item instanceof Document3) {
                return ((Document3) item).createMenu(context.withProvider((Document3) item));
            }

            if (item instanceof Node7) {
                return ((Node7) item).createMenu(context.withProvider((Node7) item));
            }
        }
        Log.logger.error(messages[12], item != null ? item.getClass() : null);
        return Collections.emptyList();
    }

    /**
     * Label and description depend on whether the mode is CLASH. The action toggles the mode on
     * the options read when it runs.
     */
    protected void addBasicItems(List<MenuEntry> items) {
        ClashMode mode = node.getMode();
        Message2 l = new Message2(mode == ClashMode.CLASH
                ? messages[3]
                : messages[7]);

        String text = mode == ClashMode.CLASH
                ? messages[4] :
                messages[1];
        Runnable action = () -> node.toggleClashMode();
        ActionProperty a = new ActionProperty(l, text, action);

        items.add(a);
    }

    /**
     * The action calls getKey() when it runs, so it selects the target that is current at that
     * moment, not the one at menu build time.
     */
    protected void addExtraItems(List<MenuEntry> items, MenuContext context) {
        Message2 l = new Message2(messages[0]);
        String text = messages[5];
        Runnable action = () -> {
            Session.getInstance().select(getKey());
        };
        ActionProperty a2 = new ActionProperty(l, text, action);
        items.add(a2);
    }

    /**
     * Forwards the command and options to the wrapped options; returns "" when there are none.
     */
    @Override
    public Object evaluate(String command, String... options) {
        if (node == null) {
            return "";
        }

        return node.getOption(command, options);
    }

    /**
     * Equal to the exact wrapped RenameOptions instance by identity; any other argument falls back
     * to Object identity.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof RenameOptions) {
            RenameOptions options = (RenameOptions) other;
            return options == node;
        }
        return super.equals(other);
    }

    /**
     * Thirteen strings used as menu labels, descriptions, allowlist entries and log formats.
     */
    private static final String[] messages;

    static {
        // Decodes the message table, which is stored in two segments.
        String[] decoded = new String[13];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // First chunk length of the first segment. When the first segment runs out, decoding
        // switches to a second segment with its own first length.
        char chunkLength = '4';
        int position = -1;
        outer: while (true) {
            if (encoded.isEmpty()) { messages = decoded; break; } // the table is empty: the strings stay unset
            int key = 104;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int segment = -1;
            while (true) {
                int currentSegment = segment;
                int unusedSegment = segment;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int currentKey = key;
                int state;
                if (charCount <= 1) {
                    state = 0;
                } else {
                    state = 1;
                }
                while (true) {
                    if (state != 0) {
                        int bound = limit;
                        char[] unusedBuffer = buffer;
                        int unusedKey = currentKey;
                        limit = bound;
                        if (bound <= charIndex) {
                            String value = new String(buffer).intern();
                            int unusedLimit = limit;
                            // segment is -1 while the first segment is read and 0 for the second.
                            // Only the end of the second segment publishes the table.
                            switch (currentSegment) {
                                case 0:
                                    decoded[index++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    messages = decoded;
                                    break outer;
                                default:
                                    decoded[index++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    // The first segment is exhausted: switch to the second string,
                                    // reset position and the key, and mark segment 0 so its end
                                    // finishes decoding.
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = ')';
                                    position = -1;
                                    break;
                            }
                            key = 104;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            segment = 0;
                            break;
                        }
                        state = 0;
                        continue;
                    }
                    int stepKey = currentKey;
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
                                salt = 43;
                                break;
                            case 1:
                                salt = 40;
                                break;
                            case 2:
                                salt = 51;
                                break;
                            case 3:
                                salt = 120;
                                break;
                            case 4:
                                salt = 73;
                                break;
                            case 5:
                                salt = 18;
                                break;
                            default:
                                salt = 23;
                                break;
                        }
                        // Same one-character XOR step as the other tables: key ^ salt, with salt
                        // cycling on the index mod 7.
                        out[outIndex] = (char) (original ^ (mixKey ^ salt));
                        charIndex++;
                        // currentKey is nonzero, so after one character control returns to the
                        // completion check.
                        if (currentKey != 0) {
                            state = 1;
                            break;
                        }
                        stepKey = currentKey;
                        target = buffer;
                        targetIndex = currentKey;
                    }
                }
            }
        }
    }
}
