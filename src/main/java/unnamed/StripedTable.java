/*
 * Table that stripes unselected rows: even rows get the table's own background and odd rows light
 * gray. Selected rows keep the selection colouring from the renderer.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class StripedTable extends JTable {

  private static final long serialVersionUID = 1L;
  final TableHolder owner;

  StripedTable(TableHolder ownerx, TableModel tableModelx) {
    super(tableModelx);
    this.owner = ownerx;
  }

  // odd rows are rendered with alternate background
  @Override
  public Component prepareRenderer(TableCellRenderer r, int rowx, int columnx) {
    Component c = super.prepareRenderer(r, rowx, columnx);
    // Even rows are set explicitly because renderer components are reused across rows and would
    // otherwise keep the gray from an odd row.
    if (!this.isRowSelected(rowx)) {
      if (rowx % 2 == 0) {
        c.setBackground(this.getBackground());
      } else {
        c.setBackground(Color.LIGHT_GRAY);
      }
    }
    return c;

  }
}
