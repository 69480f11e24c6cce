package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Tool bar action of the model editor: builds its display afresh from what is open now. */
class ResetAction3 extends AbstractAction {
    final ModelEditorPanel owner;

    ResetAction3(ModelEditorPanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The panel is built afresh on each action, so it shows only what is open at that moment.
        owner.buildPanel();
    }
}
