/*
 * After a tracked window has closed, sets TrackedWindow's static primary and secondary indicators
 * to inactive, skipping any indicator that is null.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ResetOnCloseListener extends WindowAdapter {
   final TrackedWindow owner;

   ResetOnCloseListener(TrackedWindow owner) {
      this.owner = owner;
   }

   @Override
   public void windowClosed(WindowEvent event) {
      // The indicators are static, so closing any window that has this listener clears them for
      // all TrackedWindow instances.
      if(TrackedWindow.primaryIndicator != null) {
         TrackedWindow.primaryIndicator.setActive(false);
      }

      if(TrackedWindow.secondaryIndicator != null) {
         TrackedWindow.secondaryIndicator.setActive(false);
      }

   }
}
