package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing in the data folder field of the options dialog marks the options as changed and checks the fields again.
 */
class DataDirKeyListener extends KeyAdapter {
    private final OptionsDialog2 dialog;

    DataDirKeyListener(OptionsDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        dialog.dataDirChanged = true;
        dialog.dirty = true;
        dialog.validateFields();
    }
}
