package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Item of a table editor: a list property shown with one column per listed property. */
public class ListItem extends ButtonItem {
    private final List<PropertyKey> columns;

    /**
     * @param label item label
     * @param key the list property
     * @param owner context that holds it
     * @param columns properties shown as columns
     * @param options layout, may be null
     */
    public ListItem(Message2 label, PropertyKey key, EvalContext owner, List<PropertyKey> columns, Callback options) {
        super(label, key, owner, options);
        // Keeps its own copy, so later changes to the caller's list do not change the columns;
        // null gives no columns.
        this.columns = columns == null ? new ArrayList<>() : new ArrayList<>(columns);
    }

    /** @return the properties shown as columns */
    public List<PropertyKey> getPropertyKeys() {
        // Returns the held list itself, so changes made through it change this item's columns.
        return columns;
    }

    /** @see #getPropertyKeys() */
    public List<PropertyKey> getItems() {
        return columns;
    }
}
