package unnamed;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** The table of a route's waypoints in a {@link RouteViewer}. */
class WaypointTable extends JTable {

  private static final long serialVersionUID = 1L;

  /**
   * Package-visible link back to the viewer that holds this table.
   */
  final RouteViewer owner;

  WaypointTable(RouteViewer owner, TableModel tableModel) {
    super(tableModel);
    this.owner = owner;
  }
}
