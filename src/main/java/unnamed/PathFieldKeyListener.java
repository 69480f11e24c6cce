package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing in a path field checks the path again: the path chooser panel revalidates its field, the import dialog
 * enables or disables its import button.
 */
class PathFieldKeyListener extends KeyAdapter {
    private final Runnable onChange;

    PathFieldKeyListener(PathChooserPanel2 panel) {
        this.onChange = panel::refresh;
    }

    PathFieldKeyListener(ImportDialog2 dialog) {
        this.onChange = dialog::updateImportButton;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Runs after every key release, arrows and shift included, but not for text changed by the
        // mouse.
        onChange.run();
    }
}
