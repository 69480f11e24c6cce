/*
 * Renders table cells as icons looked up by each value's text, after the superclass sets the text,
 * colours and selection.
 */
package unnamed;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Renders a column's values as the icons configured for them (the value's text where none is). */
public class RendererHolder extends DefaultTableCellRenderer {
    private final Settings3 icons;

    public RendererHolder(Settings3 icons) {
        this.icons = icons;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Null values and lookups that are not an Icon keep the superclass's text.
        Object icon = value != null ? icons.get(value.toString()) : null;
        if (icon instanceof Icon i) {
            setIcon(i);
            setText("");
        } else {
            // One component is reused for every cell, so an earlier cell's icon must be cleared
            // here.
            setIcon(null);
        }
        return this;
    }
}
