/*
 * Action listener that ignores every event and only keeps a reference to its owning panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoOpActionListener implements ActionListener {
    final OptionsPanel owner;
    NoOpActionListener(OptionsPanel owner) { this.owner = owner; }
    @Override
    public void actionPerformed(ActionEvent e) { }
}
