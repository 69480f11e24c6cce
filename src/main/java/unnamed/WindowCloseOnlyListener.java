/*
 * Handles only the closing of the license dialog's window, by calling closeDialog; the open event
 * is overridden to do nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseOnlyListener extends WindowAdapter {
   final LicenseDialog owner;

   WindowCloseOnlyListener(LicenseDialog owner) {
      this.owner = owner;
   }

   @Override
   public void windowOpened(WindowEvent event) {
   }

   @Override
   public void windowClosing(WindowEvent event) {
      this.owner.closeDialog();
   }
}
