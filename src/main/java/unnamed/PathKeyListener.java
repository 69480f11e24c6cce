package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing a name or path: the project dialog updates its state, the path panel tells its listeners.
 */
class PathKeyListener extends KeyAdapter {
    private final Runnable onChange;

    PathKeyListener(ProjectDialog dialog) {
        this.onChange = dialog::refreshState;
    }

    PathKeyListener(PathChooserPanel panel) {
        this.onChange = panel::notifyListeners;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Runs after every key release, also for keys that change nothing.
        onChange.run();
    }
}
