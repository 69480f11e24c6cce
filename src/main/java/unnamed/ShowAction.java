package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Tool bar action of the model editor: lets the user pick files to open, then shows its display built afresh. */
class ShowAction extends AbstractAction {
    final ModelEditorPanel owner;

    ShowAction(ModelEditorPanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.openFiles();
        // The panel is rebuilt after the files are opened, so that it shows them before it is
        // marked visible.
        owner.buildPanel();
        owner.visible = true;
    }
}
