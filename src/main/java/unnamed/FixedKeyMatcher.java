/*
 * Key matcher that ignores the event and returns the value fixed at construction.
 */
package unnamed;

import java.awt.event.KeyEvent;

class FixedKeyMatcher implements KeyMatcher {
    private final boolean value;

    FixedKeyMatcher(boolean value) {
        this.value = value;
    }

    @Override
    public boolean matches(KeyEvent e) {
        return value;
    }
}
