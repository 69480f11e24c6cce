/*
 * Closing the base window calls shutdown on the object in the window's owner field, not just on
 * the window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ShutdownOnCloseListener extends WindowAdapter {
   final BaseWindow owner;

   ShutdownOnCloseListener(BaseWindow owner) {
      this.owner = owner;
   }

   @Override
   public void windowClosing(WindowEvent event) {
      this.owner.owner.shutdown();
   }
}
