/*
 * Action listener that keeps a PgPanel reference but ignores every action event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoOpActionListener2 implements ActionListener {
  final PgPanel owner;
  NoOpActionListener2(PgPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {}
}
