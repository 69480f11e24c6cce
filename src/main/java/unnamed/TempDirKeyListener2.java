package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing in the temporary folder field of the options dialog marks the options as changed and checks the fields again.
 */
class TempDirKeyListener2 extends KeyAdapter {
    private final OptionsDialog2 dialog;

    TempDirKeyListener2(OptionsDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        dialog.tempDirChanged = true;
        dialog.dirty = true;
        dialog.validateFields();
    }
}
