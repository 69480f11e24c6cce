package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing in the root folder field of the options dialog marks the options as changed and checks the fields again.
 */
class TempDirKeyListener extends KeyAdapter {
    private final OptionsDialog2 dialog;

    TempDirKeyListener(OptionsDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        dialog.dirty = true;
        dialog.validateFields();
    }
}
