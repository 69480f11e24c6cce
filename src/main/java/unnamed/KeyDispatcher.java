package unnamed;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The application's keyboard-shortcut switch: windows register a {@link KeyMatcher} while they are open; each
 * key event is offered to the matchers, newest first; the first that takes it (its
 * {@link KeyMatcher#matches} acts on the key and answers true) owns the keyboard, so no older matcher is offered the
 * key, and the key still goes on to the focused component.
 */
public class KeyDispatcher implements KeyEventDispatcher {
    private final List<KeyMatcher> matchers = new ArrayList<>();
    private boolean installed;

    /** Registers a matcher (once) and starts listening to the keyboard. */
    public synchronized void addMatcher(KeyMatcher matcher) {
        // Null and an already registered matcher are ignored, so each matcher is offered a key at
        // most once.
        if (matcher == null || matchers.contains(matcher)) {
            return;
        }
        matchers.add(matcher);
        // The dispatcher joins the focus manager only once; removing matchers leaves it installed.
        if (!installed) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
            installed = true;
        }
    }

    /** Unregisters a matcher. */
    public synchronized void removeMatcher(KeyMatcher matcher) {
        matchers.remove(matcher);
    }

    /** @see #addMatcher(KeyMatcher) */
    public void register(KeyMatcher matcher) {
        addMatcher(matcher);
    }

    /** @see #removeMatcher(KeyMatcher) */
    public void unregister(KeyMatcher matcher) {
        removeMatcher(matcher);
    }

    /** Lets a pane follow the keyboard focus: the listener hears when its pane gains or loses the focus. */
    public void addPaneListener(RightPaneListener listener) {
        listener.pane.addFocusListener(listener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        List<KeyMatcher> current;
        synchronized (this) {
            // The matchers are copied under the lock and offered outside it, so a matcher may add
            // or remove matchers while it handles a key.
            current = new ArrayList<>(matchers);
        }
        // Walks from the end, so the matcher registered last is offered the key first.
        for (int i = current.size() - 1; i >= 0; i--) {
            KeyMatcher matcher = current.get(i);
            if (matcher.isActive2() && matcher.matches(event)) {
                break;
            }
        }
        // Always false, so the key still reaches the focused component even when a matcher took
        // it.
        return false;
    }
}
