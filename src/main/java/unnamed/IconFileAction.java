package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The action of an item of the radio option panel's split button: the editor creates items of the preview's kind
 * with the icon file as their value.
 */
public class IconFileAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    /** The create mode that the panel's settings tie to the split button preview. */
    static final int PREVIEW_MODE = 3202;

    private final RadioOptionPanel owner;
    private final String file;

    public IconFileAction(final RadioOptionPanel owner, final String file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Node7 selection = this.owner.getEditor().getSelectedNode();
        // With nothing selected, -1 is passed as the type.
        this.owner.applyOption(selection != null ? selection.getType() : -1, PREVIEW_MODE, this.file);
    }
}
