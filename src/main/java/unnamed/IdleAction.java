/*
 * Holds a RouteEditorFrame owner and a display name, but firing it has no effect.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class IdleAction extends AbstractAction {
    final RouteEditorFrame owner;

    IdleAction(RouteEditorFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }
}
