package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Lets the licence key be confirmed only once something is typed in the key field. */
class InputFieldListener implements DocumentListener {
   final KeyEntryDialog owner;

   InputFieldListener(KeyEntryDialog owner) {
      this.owner = owner;
   }

   private void update() {
      // Text of only whitespace does not count as typed.
      this.owner.confirmButton.setEnabled(!this.owner.keyField.getText().trim().isEmpty());
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      // All three events recheck, so any kind of edit keeps the button in step with the field.
      update();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      update();
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      update();
   }
}
