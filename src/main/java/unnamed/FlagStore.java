package unnamed;

import java.util.List;
import java.util.Map;

/**
 * The flags of a library's items: each flag is a named value (1 on, 0 off) kept with the item, in a document's
 * property bag or among a scene item's properties.
 */
public class FlagStore {

    /** Sets each flag of params on each item; items of other kinds are passed over. */
    public void updateFlags(List<?> items, Settings3 params) {
        for (Object item : items) {
            for (Map.Entry<Object, Object> flag : params.entries()) {
                // Keys are compared by their text, so two keys with the same text write the same
                // flag, and the later one wins.
                String key = String.valueOf(flag.getKey());
                if (item instanceof Document3 document) {
                    document.getPropertyBag().put(key, flag.getValue());
                } else if (item instanceof Node7 node) {
                    node.setProperty(key, flag.getValue(), true);
                }
            }
        }
    }
}
