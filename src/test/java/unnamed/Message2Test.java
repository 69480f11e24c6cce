/*
 * Checks Message2's key lookup and formatting. An unknown key stands for itself, a registered
 * provider supplies translations, and format fills {0}-style placeholders. Arguments without a
 * placeholder are appended after a space.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Message2Test {

    @Test
    void aKeyWithoutTranslationStandsForItself() {
        assertFalse(Message2.hasKey("no.such.key"));
        assertEquals("no.such.key", Message2.format("no.such.key"));
        assertEquals("no.such.key", new Message2("no.such.key").toString());
    }

    @Test
    void aRegisteredProviderTranslatesKeys() {
        // The provider answers only greeting and returns null for any other key.
        Message2.registerProvider(key -> key.equals("greeting") ? "hello" : null);
        assertTrue(Message2.hasKey("greeting"));
        assertEquals("hello", new Message2("greeting").toString());
    }

    @Test
    void argumentsAreFilledInAndExtraOnesAppended() {
        assertEquals("copy a.txt to b", Message2.format("copy {0} to {1}", "a.txt", "b"));
        // done has no placeholder, so the 3 is appended after a space.
        assertEquals("done 3", Message2.format("done", 3));
    }
}
