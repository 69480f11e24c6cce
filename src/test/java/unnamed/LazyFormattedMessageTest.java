/*
 * Checks that a LazyFormattedMessage does no formatting until getFormattedMessage is called. It
 * checks that formatting goes to the formatter the message was built with, and that the format
 * string and throwable come back unchanged.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class LazyFormattedMessageTest {

    @Test
    void formatsOnlyWhenAskedAndWithItsFormatter() {
        AtomicInteger calls = new AtomicInteger();
        // The wrapper counts each call and passes the work to INDEXED, so the test sees how often
        // formatting runs and still gets real output.
        MessageFormatter counting = (format, parameters) -> {
            calls.incrementAndGet();
            return MessageFormatter.INDEXED.format(format, parameters);
        };
        IllegalStateException error = new IllegalStateException();
        LazyFormattedMessage message = new LazyFormattedMessage(counting, new Object[] {"cloud", 3}, "{0}: {1} tiles", error);
        assertEquals(0, calls.get(), "nothing is formatted while the message is only built");
        assertEquals("cloud: 3 tiles", message.getFormattedMessage());
        assertEquals(1, calls.get());
        assertEquals("{0}: {1} tiles", message.getFormat());
        assertSame(error, message.getThrowable());

        LazyFormattedMessage printf = new LazyFormattedMessage(MessageFormatter.PRINTF, new Object[] {2.5}, "%.1f m", null);
        // The expected text comes from String.format itself, so the check holds whatever decimal
        // separator the default locale uses.
        assertEquals(String.format("%.1f m", 2.5), printf.getFormattedMessage());
    }
}
