package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

/** Tool bar action of the model editor: hides its display (the tool bar stays). */
class HideAction extends AbstractAction {
    final ModelEditorPanel owner;

    HideAction(ModelEditorPanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The flag is set even when the display has no component to hide.
        owner.visible = false;
        JComponent shown = owner.display.getComponent();
        if (shown != null) {
            shown.setVisible(false);
        }
    }
}
