package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FocusChangeListener extends WindowAdapter {
   final RecordDialog owner;

   FocusChangeListener(RecordDialog owner) {
      this.owner = owner;
   }

   @Override
   public void windowGainedFocus(WindowEvent event) {
      App.getInstance().onFocusGained();
   }

   @Override
   public void windowLostFocus(WindowEvent event) {
      App.getInstance().onFocusLost();
   }
}
