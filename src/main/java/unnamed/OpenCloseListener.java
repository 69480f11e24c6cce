/*
 * Builds the export window's table when the window opens, and hides the window through hideWindow
 * when the user closes it.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OpenCloseListener extends WindowAdapter {
   final ColumnExportWindow owner;

   OpenCloseListener(ColumnExportWindow owner) {
      this.owner = owner;
   }

   @Override
   public void windowOpened(WindowEvent event) {
      this.owner.buildTable();
   }

   @Override
   public void windowClosing(WindowEvent event) {
      this.owner.hideWindow();
   }
}
