/*
 * Each time the main window is activated, passes its current selected node back to
 * setSelectedNode, so the selection is applied again.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowActivationListener extends WindowAdapter {
   final MainWindow2 owner;

   WindowActivationListener(MainWindow2 owner) {
      this.owner = owner;
   }

   @Override
   public void windowActivated(WindowEvent event) {
      this.owner.setSelectedNode(this.owner.getSelectedNode());
   }
}
