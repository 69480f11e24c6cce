/*
 * Resets the owning record dialog when its window is closing; other window events keep
 * WindowAdapter's empty defaults.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CloseDialogListener extends WindowAdapter {
   final RecordDialog owner;

   CloseDialogListener(RecordDialog owner) {
      this.owner = owner;
   }

   @Override
   public void windowClosing(WindowEvent event) {
      this.owner.reset();
   }
}
