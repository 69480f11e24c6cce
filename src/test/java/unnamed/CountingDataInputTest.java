/*
 * Reads through CountingDataInput and checks that getPosition reports the start offset plus the
 * bytes read or skipped. It also checks that takeByteCount restarts the count and that skipping
 * past the end stops at the end.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.*;

class CountingDataInputTest
{
    @Test
    void countsBytesReadAndSkippedFromItsBaseOffset() throws IOException
    {
        final byte[] data = new byte[64];
        data[3] = 42;
        // The offset is 100, and the bytes read are short, byte, byte, which is 2 + 1 + 1 = 4,
        // giving 104. data[3] is the fourth byte, so the second readByte returns 42.
        try(CountingDataInput in = new CountingDataInput(new ByteArrayInputStream(data), 100)) {
            assertEquals(0, in.readShort());
            assertEquals(0, in.readByte());
            assertEquals(42, in.readByte());
            assertEquals(104, in.getPosition());
            assertEquals(10, in.skip(10));
            assertEquals(114, in.getPosition());
            // takeByteCount returns the 14 bytes counted so far and resets the count. The base
            // stays at 100, so the following 4-byte readInt gives 104.
            assertEquals(14, in.takeByteCount());
            in.readInt();
            assertEquals(104, in.getPosition(), "the count starts again after takeByteCount");
        }
    }

    @Test
    void skippingPastTheEndStopsThereAndReportsWhatWasSkipped() throws IOException
    {
        try(CountingDataInput in = new CountingDataInput(new ByteArrayInputStream(new byte[8]))) {
            in.readShort();
            // Of the 8 bytes, 2 are already read, so skipping 20 skips only the 6 that remain. The
            // timeout fails the test if skip keeps looping at the end.
            assertEquals(6, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> in.skip(20)));
            assertEquals(8, in.getPosition());
        }
    }
}
