/*
 * When the window closes, blanks the owner dialog's password field and then closes the dialog; the
 * open event does nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClearFieldCloseListener extends WindowAdapter {
   final PasswordDialog owner;

   ClearFieldCloseListener(PasswordDialog owner) {
      this.owner = owner;
   }

   @Override
   public void windowOpened(WindowEvent event) {
   }

   @Override
   public void windowClosing(WindowEvent event) {
      // The field is cleared before close runs, so the typed text is gone by the time the dialog
      // shuts.
      this.owner.passwordField.setText("");
      this.owner.close();
   }
}
