package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * The main window's first toolbar button: opens an archive as the source the session works on (the source new
 * tracks are made from, see {@link ChoiceSource#x()}).
 */
class ExtraAction extends AbstractAction {
    final AppContext2 owner;
    private final AppContext2 dialogParent;

    ExtraAction(AppContext2 owner, String name, AppContext2 dialogParent) {
        super(name);
        this.owner = owner;
        this.dialogParent = dialogParent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        CustomFileChooser chooser = new CustomFileChooser();
        chooser.setDialogTitle("Open archive");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(AppContext2.archiveFilter);
        chooser.setFileFilter(AppContext2.archiveFilter);
        if (chooser.showOpenDialog(this.dialogParent) == JFileChooser.APPROVE_OPTION) {
            // The archive is set before the window is shown; cancelling leaves both the session
            // and the window as they were.
            this.owner.session.setArchive(chooser.getSelectedFile().toPath());
            this.owner.setVisible(true);
        }
    }
}
