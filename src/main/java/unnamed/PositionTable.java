package unnamed;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** The table of the waypoints recorded in a {@link PositionEditor}. */
class PositionTable extends JTable {

  private static final long serialVersionUID = 1L;

  /**
   * The editor the table belongs to, readable within the package.
   */
  final PositionEditor owner;

  PositionTable(PositionEditor owner, TableModel tableModel) {
    super(tableModel);
    this.owner = owner;
  }
}
