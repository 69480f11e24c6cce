package unnamed;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** The table of the items linked to the node an {@link ItemPickerFrame} edits. */
class ItemTable extends JTable {

  private static final long serialVersionUID = 1L;

  /**
   * The picker frame whose node's items the table lists.
   */
  final ItemPickerFrame owner;

  ItemTable(ItemPickerFrame owner, TableModel tableModel) {
    super(tableModel);
    this.owner = owner;
  }
}
