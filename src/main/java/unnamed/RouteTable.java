package unnamed;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** The table of the waypoints of the route a {@link RouteEditorFrame} edits. */
class RouteTable extends JTable {

  private static final long serialVersionUID = 1L;

  /**
   * The editor frame the table belongs to, set once at construction.
   */
  final RouteEditorFrame owner;

  RouteTable(RouteEditorFrame owner, TableModel tableModel) {
    super(tableModel);
    this.owner = owner;
  }
}
