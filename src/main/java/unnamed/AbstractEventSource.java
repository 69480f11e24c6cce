/*
 * Keeps a set of state listeners and a tree of items, and tells the listeners about attribute
 * events. Subclasses supply the listener array through getListeners and build the item tree
 * through createItems. The fire methods build an AttributeEvent, tag it under an action key and
 * pass it to each listener in array order. fireRemoved first detaches each removed element from
 * the items tree, so items must be set before it runs. Event names and property keys come from a
 * string table decoded once when the class loads.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public abstract class AbstractEventSource implements NamedItem
{
    /**
     * Root of the item tree; fireRemoved, containsItem and getSelection dereference it, so a
     * subclass must assign it before calling them.
     */
    protected TreeNode9 items = null;
    /**
     * Listeners are stored under their declared type, but addListener checks for duplicates
     * against getListeners rather than against this list.
     */
    protected final EventListenerList listeners = new EventListenerList();

    public TreeNode9 getItems()
    {
        // Builds through the subclass with a null caller; the items field is not read here.
        return createItems(null);
    }

    protected abstract TreeNode9 createItems(Object caller);

    @Override
    public <L extends StateListener> void addListener(L listener)
    {
        final Flags4[] flowState = FlagSource.getFlags();
        final StateListener[] current = getListeners();
        // A null listener array from the subclass means no listener is added at all.
        if (current == null)
        {
            return;
        }

        // A non-null flow state runs the first pass before the bounds check
        if (flowState != null || current.length > 0)
        {
            int i = 0;
            do
            {
                // Duplicates are found by identity, so an equal but distinct listener object is
                // still added.
                if (current[i] == listener)
                {
                    return;
                }
                i++;
            }
            while (i < current.length);
        }
        // The listener chooses its own key type here, while removeListener takes the type from the
        // caller; the two must match for removal to find the entry.
        listeners.add(listener.getListenerType(), listener);
    }

    public <L extends StateListener> void removeListener(L listener, Class<L> listenerType)
    {
        listeners.remove(listenerType, listener);
    }

    protected abstract void refresh();

    public abstract StateListener[] getListeners();

    public void dispatch(AttributeEvent attributeEvent)
    {
        final Flags4[] flowState = FlagSource.getFlags();
        final StateListener[] current = getListeners();
        // A missing or empty listener array ends dispatch without error.
        if (Checks.isEmpty(current))
        {
            return;
        }

        if (flowState != null || current.length > 0)
        {
            int i = 0;
            do
            {
                // Listeners run in array order, and an exception from one stops delivery to the
                // rest.
                current[i].handleEvent(attributeEvent);
                i++;
            }
            while (i < current.length);
        }
    }

    protected <T> void fireChange(List<T> list, AttributeKind attributeKind)
    {
        final Flags4[] flowState = FlagSource.getFlags();
        final StateListener[] current = getListeners();
        if (Checks.isEmpty(current))
        {
            return;
        }

        // The event name is the string published as ADD_EVENT_NAME, and the given kind is stored
        // under ACTION_KEY.
        final AttributeEvent attributeEvent = new AttributeEvent(strings[1], list);

        attributeEvent.setProperty(ACTION_KEY, attributeKind);

        if (flowState != null || current.length > 0)
        {
            int i = 0;
            do
            {
                current[i].handleListEvent(attributeEvent);
                i++;
            }
            while (i < current.length);
        }
    }

    protected <T> void fireRemoved(List<T> list)
    {
        final Flags4[] flowState = FlagSource.getFlags();
        if (list == null)
        {
            return;
        }

        final Iterator<T> iterator = list.iterator();
        if (flowState != null || iterator.hasNext())
        {
            do
            {
                // Each element is cast to Actor and removed from the item tree before anyone is
                // notified, so listeners see the tree already updated; a non-Actor element throws
                // ClassCastException.
                items.removeNode((Actor) iterator.next());
            }
            while (iterator.hasNext());
        }

        final StateListener[] current = getListeners();
        if (Checks.isEmpty(current))
        {
            return;
        }

        // Removal events use their own name from the table and carry REMOVE under the key in slot
        // 0.
        final AttributeEvent attributeEvent = new AttributeEvent(strings[2], list);
        attributeEvent.setProperty(strings[0], AttributeKind.REMOVE);

        if (flowState != null || current.length > 0)
        {
            int i = 0;
            do
            {
                current[i].handleListEvent(attributeEvent);
                i++;
            }
            while (i < current.length);
        }
    }

    protected <T> boolean containsItem(T item)
    {
        final Flags4[] flowState = FlagSource.getFlags();
        // A tree with no children list counts as not containing the item.
        if (items.getChildren() == null) return false;

        final Iterator<?> iterator = items.getChildren().iterator();
        if (flowState != null || iterator.hasNext())
        {
            do
            {
                // Matches by identity of the wrapped item, not by equals.
                if (((TreeNode9) iterator.next()).getItem() == item)
                    return true;
            }
            while (iterator.hasNext());
        }
        return false;
    }

    @Override
    public SceneNode getSelection(boolean b)
    {
        return items.getSelection(b);
    }

    private static final String[] strings;
    public static final String ADD_EVENT_NAME;
    public static final String ACTION_KEY;

    static
    {
        final String[] decoded = new String[4];
        // The second table is written from the index the first call returns, so both tables fill
        // consecutive slots of one array.
        final int decodedCount = decodeStrings("", 2, 37, decoded, 0);
        decodeStrings("", 4, 60, decoded, decodedCount);
        strings = decoded;
        // Slots 1 and 3 are exposed publicly; slots 0 and 2 are read only by fireRemoved.
        ADD_EVENT_NAME = strings[1];
        ACTION_KEY = strings[3];
    }

    /**
     * Decodes the length-prefixed segments of an encoded string table into the target array, returning the next free index.
     */
    private static int decodeStrings(final String encoded, int length, final int key, final String[] target, int index)
    {
        int position = 0;
        while (true)
        {
            if (encoded.isEmpty()) return index; // the table is empty: the strings stay unset
            final char[] chars = encoded.substring(position, position + length).toCharArray();
            int i = 0;
            do
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                // Each character is XORed with the key combined with one of seven masks chosen by
                // its position in the segment, so applying the same key and cycle again reverses
                // it.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            }
            while (i < chars.length);

            // Interning lets callers compare the results by reference.
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= encoded.length())
                return index;
            // The character after each segment gives the next segment's length as its code value.
            length = encoded.charAt(position);
            position++;
        }
    }

}
