/*
 * Reruns the owning ImportDialog's applyFilter on every change to a Swing document it listens to,
 * so the filter follows each edit.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

 class DocumentChangeListener implements DocumentListener {
     final ImportDialog owner;

     DocumentChangeListener(ImportDialog importDialog)  {
         this.owner = importDialog;
     }

     @Override
     public void changedUpdate(DocumentEvent e) {
         // Attribute changes also refilter, though the text itself is unchanged.
         this.owner.applyFilter();
     }

     @Override
     public void insertUpdate(DocumentEvent e) {
         this.owner.applyFilter();
     }

     @Override
     public void removeUpdate(DocumentEvent e) {
         this.owner.applyFilter();
     }
}
