/*
 * Holds one dialog row: the offered object, a checked flag that can change, a leaf flag fixed at
 * construction, and child rows. getValue and getUserObject return the same object, and setSelected
 * and setChecked write the same flag.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A row of a checkbox selection dialog: the object it offers, whether it is checked, and its child rows. */
public class ChooserEntry {
    private final Object value;
    private boolean selected;
    private final boolean leaf;
    /**
     * getChildren returns this list itself, so callers add child rows by changing it directly.
     */
    private final List<ChooserEntry> children = new ArrayList<>();

    public ChooserEntry(Object value, boolean selected, boolean leaf) {
        this.value = value;
        this.selected = selected;
        this.leaf = leaf;
    }

    public Object getValue() {
        return value;
    }

    public Object getUserObject() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public List<ChooserEntry> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        // String.valueOf turns a null value into "null" instead of throwing.
        return String.valueOf(value);
    }
}
