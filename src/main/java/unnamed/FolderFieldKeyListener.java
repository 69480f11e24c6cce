package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing in a folder field of the options dialog marks the options as changed and checks the fields again.
 */
class FolderFieldKeyListener extends KeyAdapter {
    private final OptionsDialog2 dialog;

    FolderFieldKeyListener(OptionsDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // The changed flag is set before validateFields runs, so validation already sees it when
        // it decides whether Apply is on.
        markChanged(dialog);
        dialog.dirty = true;
        dialog.validateFields();
    }

    /**
     * Sets the dialog's changed flag of the folder this field holds, so that validateFields keeps Apply off while
     * that folder is not valid. The root folder field has no flag of its own.
     */
    void markChanged(OptionsDialog2 dialog) {
    }
}
