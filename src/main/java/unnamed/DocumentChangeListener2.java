/*
 * Forwards every document change, whether insert, remove or attribute change, to the owning
 * PgPanel's refresh, so the panel reacts the same way to any edit.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener2 implements DocumentListener {
  final PgPanel owner;
  DocumentChangeListener2(PgPanel owner) {
    this.owner = owner;
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    owner.refresh();
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    owner.refresh();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    owner.refresh();
  }
}
