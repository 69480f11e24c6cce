/*
 * Iterates the point records of a text source: hasNext asks LineIo to fill the shared target
 * Record from the reader, then skips lines up to the line limit, and next hands out a BasePoint
 * copy of that target. Calls must alternate, because hasNext performs the read and next only
 * copies, so calling hasNext twice reads a second record over the first. Format, I/O and
 * array-bounds failures are rethrown as FileException carrying the source, its file and the
 * current mode flag.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

import org.jogamp.java3d.loaders.IncorrectFormatException;

class PointStateReader implements Iterator<PointState> {
    
    /**
     * True when the most recent hasNext filled the target with a record.
     */
    boolean exhausted;
    final LineSource source;
    private final Record target;
    private final BufferedReader reader;
    /**
     * Read on every hasNext, so a change made elsewhere switches the LineIo mode from the next
     * record on, with 1 selecting the true setting.
     */
    private final AtomicInteger modeFlag;
    private final int lineLimit;

    private static final String[] messages;

    static {
        // decodes the packed message parts; each part is prefixed by its length
        String[] asList = new String[2];
        int i = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0013';
        int pos = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] ch = packed.substring(pos, pos + partLength).toCharArray();
            int kx = 0;
            do {
                ch[kx] = (char) (((int) ch[kx]) ^ (103 ^ (kx % 7 == 0 ? 32 : (kx % 7 == 1 ? 2 : (kx % 7 == 2 ? 65 : (kx % 7 == 3 ? 44 : (kx % 7 == 4 ? 28 : (kx % 7 == 5 ? 57 : 105))))))));
                kx++;
            } while (kx < ch.length);
            asList[i++] = new String(ch).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        messages = asList;
    }

    PointStateReader(LineSource source, Record target, BufferedReader reader, AtomicInteger modeFlag, int lineLimit) {
        this.source = source;
        this.target = target;
        this.reader = reader;
        this.modeFlag = modeFlag;
        this.lineLimit = lineLimit;
        this.exhausted = false;
    }

    @Override
    public PointState next() {
        if (exhausted) {
            // A new BasePoint is returned each time because the target is reused and overwritten
            // by the next read.
            return new BasePoint(target);
        } else {
            throw new NoSuchElementException(messages[1] + source.file + messages[0]);
        }
    }

    @Override
    public boolean hasNext() {
        try {
            exhausted = LineIo.read(reader, target, modeFlag.get() == 1);
            // Counting starts at 1 for the record just read, so a limit of 3 discards up to two
            // more lines and a limit of 1 or less discards none. The loop also stops early at end
            // of input.
            int lineCounter = 1;
            boolean eof = !exhausted;
            // skip the following lines until the line limit is reached
            while (lineCounter < lineLimit && !eof) {
                eof = reader.readLine() == null;
                lineCounter++;
            }
            if (exhausted) { // a record was read: the reader is closed once a later call finds the end
                return exhausted;
            }
            // Reached only when no record was read, so the reader is closed at the end of input.
            reader.close();
        } catch (IncorrectFormatException | IOException | ArrayIndexOutOfBoundsException ex) {
            throw new FileException(source, ex.getMessage(), source.file, modeFlag.get());
        }
        return exhausted;
    }
}
