package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class KeyMatcherTest {

    private static KeyEvent key() {
        return new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a');
    }

    @Test
    void registeredMatcherTakesKeysUntilItIsUnregistered() {
        KeyDispatcher keys = AppContext3.getKeyHandler();
        KeyMatcher never = KeyMatcher.ofConstant(false);
        KeyMatcher always = KeyMatcher.ofConstant(true);
        keys.register(never);
        assertFalse(keys.dispatchKeyEvent(key()));

        keys.register(always);
        KeyEvent taken = key();
        assertTrue(keys.dispatchKeyEvent(taken));
        assertTrue(taken.isConsumed());

        keys.unregister(always);
        assertFalse(keys.dispatchKeyEvent(key()));
        keys.unregister(never);
    }
}
