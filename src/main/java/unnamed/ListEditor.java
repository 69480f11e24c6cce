/*
 * Shows a list property as a sortable, read-only table. createRow wraps the raw value in a row
 * only when it is a collection, and returns null otherwise. updateRow then builds a new model from
 * that row. Column headers are the labels of the context's property keys. A context element fills
 * one cell per key, and any other element fills only the first cell with its text.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Editor of a list property ({@link PropertyType#PROVIDER_LIST}): a read-only table with one row per list
 * element and one column per property of the item; elements that are contexts show those properties,
 * others their text.
 */
public class ListEditor extends TableEditor {

    public ListEditor(ListItem item) {
        super(item);
    }

    @Override
    protected JTable createTable() {
        JTable table = new JTable();
        table.setFillsViewportHeight(true);
        table.setAutoCreateRowSorter(true);
        return table;
    }

    @Override
    protected TableRow createRow() {
        Object value = getRawValue();
        return value instanceof Collection<?> ? new TableRow(EntryAction.FULL_LIST, value) : null;
    }

    @Override
    protected void updateRow(TableRow row) {
        // Before the table exists there is nothing to fill, so updates are ignored.
        if (table == null) {
            return;
        }
        List<PropertyKey> keys = getContext().getPropertyKeys();
        // With no property keys, a single column headed by the effective value's text is used, so
        // each row has exactly one cell.
        Object[] columns = keys.isEmpty() ? new Object[] {getEffectiveValue().toString()}
                : keys.stream().map(k -> k.getLabel().toString()).toArray();
        DefaultTableModel model = new DefaultTableModel(columns, 0) {
            @Override
            public boolean isCellEditable(int r, int c) {
                return false;
            }
        };
        if (row != null && row.value instanceof Collection<?> elements) {
            for (Object element : elements) {
                Object[] cells = new Object[columns.length];
                // A non-context element under several keys sets only the first cell and leaves the
                // others null.
                if (element instanceof EvalContext context && !keys.isEmpty()) {
                    for (int c = 0; c < keys.size(); c++) {
                        cells[c] = context.getValueText(keys.get(c));
                    }
                } else {
                    cells[0] = String.valueOf(element);
                }
                model.addRow(cells);
            }
        }
        // The model is replaced on every update, so rows from earlier calls never add up.
        table.setModel(model);
    }
}
