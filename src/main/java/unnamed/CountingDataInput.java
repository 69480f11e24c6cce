/*
 * Reads binary data through a commons-io CountingInputStream, so bytes read through this stream
 * are counted. getPosition adds the count so far to a fixed baseOffset, which gives an absolute
 * offset when the stream starts partway into a larger source. takeByteCount resets the counter, so
 * positions afterwards restart at baseOffset. For example, with base 100 and 8 bytes read,
 * getPosition gives 108; takeByteCount then returns 8, and getPosition gives 100.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.CountingInputStream;

public class CountingDataInput extends DataInputStream {
    final CountingInputStream counter;
    protected final long baseOffset;
    public long getBaseOffset() {
        return baseOffset;
    }

    public CountingDataInput(InputStream in) {
        this(in, 0L);
    }

    public CountingDataInput(InputStream in, long baseOffset) {
        super(new CountingInputStream(in));
        // The superclass keeps the wrapper in the inherited in field, so this cast recovers the
        // same counting stream.
        counter = (CountingInputStream) this.in;
        this.baseOffset = baseOffset;
    }

    public CountingInputStream getCounter() {
        return counter;
    }

    public long getPosition() {
        return getBaseOffset() + getCounter().getByteCount();
    }

    public long takeByteCount() {
        return getCounter().resetByteCount();
    }

    /**
     * Skips through the counter, so skipped bytes also advance getPosition. Returns how many bytes
     * were actually skipped, which can be fewer than n.
     */
    @Override
    public long skip(long n) throws IOException {
        int[] table = AbstractSceneLoader.getSharedTable();
        long remaining = n;
        // with a table present the first skip happens before the first check
        boolean checkNext = table == null;
        while (true) {
            if (checkNext) {
                if (remaining <= 0L)
                    return n - remaining;
                checkNext = false;
                continue;
            }
            long skipped = getCounter().skip(remaining);
            // A skip of zero or less ends the loop early: n 10 with skips of 6 and then 0 returns
            // 6.
            if (skipped <= 0L)
                return n - remaining;
            remaining -= skipped;
            checkNext = true;
        }
    }
}
