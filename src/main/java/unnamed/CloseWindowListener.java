/*
 * Treats closing the key entry dialog's window as a cancel by calling the dialog's cancel method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseWindowListener extends WindowAdapter {
   final KeyEntryDialog owner;

   CloseWindowListener(KeyEntryDialog owner) {
      this.owner = owner;
   }

   @Override
   public void windowClosing(WindowEvent event) {
      this.owner.cancel();
   }
}
