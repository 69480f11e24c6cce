package unnamed;

/**
 * Value that a table editor writes to (or reads from) a list property: either the whole list
 * ({@link EntryAction#FULL_LIST}) or the selection of one row ({@link EntryAction#SELECT_INDEX}).
 */
public class TableRow {
    /** What the value does. */
    public final EntryAction type;
    /** The list (whole-list values), null for a selection. */
    public final Object value;
    /** The selected row (selection values), -1 otherwise. */
    public final int index;

    public TableRow(EntryAction type, Object value) {
        // A whole-list value has no row, so its index is -1.
        this(type, value, -1);
    }

    /**
     * Nothing is checked here: the type, the value and the index are stored as given.
     */
    public TableRow(EntryAction type, Object value, int index) {
        this.type = type;
        this.value = value;
        this.index = index;
    }

    public EntryAction getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
