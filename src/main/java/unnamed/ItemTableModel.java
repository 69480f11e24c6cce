package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * The rows of the items linked to the node an {@link ItemPickerFrame} edits. Items are added from the combo box and
 * removed by a click in the id column (RowDeleteMouseListener), so the cells are not edited in place.
 */
class ItemTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;

    final ItemPickerFrame owner;

    ItemTableModel(ItemPickerFrame owner, Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // No cell ever opens an editor, even on a double click. Rows change only through the
        // model's add and remove calls.
        return false;
    }
}
