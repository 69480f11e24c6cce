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
        dialog.cacheDirChanged = true;
        dialog.dirty = true;
        dialog.validateFields();
    }
}
