/*
 * Keeps a DialogFrame owner and a display name; actionPerformed ignores its event and changes no
 * state.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction3 extends AbstractAction {
    final DialogFrame owner;

    NoOpAction3(DialogFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }
}
