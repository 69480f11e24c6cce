package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing in the cache folder field of the options dialog marks the options as changed and checks the fields again.
 */
class CacheDirKeyListener extends KeyAdapter {
    private final OptionsDialog2 dialog;

    CacheDirKeyListener(OptionsDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        dialog.cacheDirChanged = true;
        dialog.dirty = true;
        dialog.validateFields();
    }
}
