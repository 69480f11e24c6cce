/*
 * Table whose selected rows render with a compound border: a one-pixel red line above and below,
 * plus one pixel of empty padding left and right. Unselected rows keep whatever border the cell
 * renderer gave them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class SelectionBorderTable extends JTable {

  private static final long serialVersionUID = 1L;

  SelectionBorderTable(TableHolder ownerx, TableModel tableModelx) {
    super(tableModelx);
    this.owner = ownerx;
  }

  private Border      highlightBorder = new MatteBorder(1, 0, 1, 0, Color.RED);
  private Border      paddingBorder   = new EmptyBorder(0, 1, 0, 1);

  /**
   * One shared border instance for all selected cells. It relies on highlightBorder and
   * paddingBorder being initialised first, since field initialisers run in declaration order.
   */
  private Border      selectedBorder  = new CompoundBorder(highlightBorder, paddingBorder);

  final TableHolder owner;

  // selected rows are rendered with border
  @Override
  public Component prepareRenderer(TableCellRenderer r, int rowx, int columnx) {
    var cc = super.prepareRenderer(r, rowx, columnx);
    // Assumes the renderer returns a JComponent, because setBorder is only available there.
    JComponent c = (JComponent) cc;
    if (this.isRowSelected(rowx)) {
      c.setBorder(this.selectedBorder);
    }
    return cc;

  }
}
