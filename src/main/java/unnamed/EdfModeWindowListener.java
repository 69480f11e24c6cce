/*
 * Preselects buttons when the mode dialog opens and cancels the dialog when its window closes. For
 * the EDFSTANDARD edition, the standard button is selected, and the advanced button is also
 * selected when getProductName returns null. Any other edition selects only the advanced button.
 * appendReport runs after the selection.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EdfModeWindowListener extends WindowAdapter {
   private final LicenseEdition mode;
   final ModeChoiceDialog owner;

   EdfModeWindowListener(ModeChoiceDialog owner, LicenseEdition mode) {
      this.owner = owner;
      this.mode = mode;
   }

   @Override
   public void windowOpened(WindowEvent event) {
      String productName = LicenseManager3.getProductName();
      if(this.mode == LicenseEdition.EDFSTANDARD) {
         this.owner.standardButton.setSelected(true);
         if(productName == null) {
            this.owner.advancedButton.setSelected(true);
         }
      } else {
         this.owner.advancedButton.setSelected(true);
      }

      this.owner.appendReport();
   }

   @Override
   public void windowClosing(WindowEvent event) {
      this.owner.cancel();
   }
}
