package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Selects the whole text of the licence key field when it takes the focus, so that a typed key replaces the hint. */
class ExposureRaw extends FocusAdapter {
   final KeyEntryDialog owner;

   ExposureRaw(KeyEntryDialog owner) {
      this.owner = owner;
   }

   @Override
   public void focusGained(FocusEvent event) {
      // With the whole text selected, the first keystroke replaces it.
      this.owner.keyField.selectAll();
   }
}
