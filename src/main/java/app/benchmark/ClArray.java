/*
 * Wraps a JOCL CLBuffer with its element count, width, OpenCL type and NIO buffer class, and
 * offers size queries, release, text dumps and bulk writes from Java arrays. The constructor
 * compares the buffer's byte size with components times width and only logs a mismatch. format
 * picks a dumper by element class: ByteBuffers are read as a chosen ClType by formatBytes, while
 * int, float and double buffers are printed element by element by formatBuffer. Both dumpers
 * rewind the host buffer, consult the shared static printLimit and put the original position back.
 * Message texts come from a string table built once when the class loads.
 */
package app.benchmark;

import com.jogamp.opencl.CLBuffer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

import unnamed.Log;

/**
 * Holds an OpenCL buffer and some simple accessors for inspecting the contents.
 */
public class ClArray<T extends Buffer> implements AutoCloseable {
    /**
     * Shared by every instance and set to 200 in the static initializer; it counts elements, not
     * bytes, in both dumpers.
     */
    public static int printLimit;

    /**
     * Device buffer; release and close both release it, and getBuffer returns its host-side NIO
     * buffer.
     */
    final private CLBuffer<T> clBuffer;
    /**
     * Multiplied by getComponents in the constructor to give the expected byte size.
     */
    final private int width;
    /**
     * Element count in units of the CLBuffer's element size, so getByteSize is getElementSize
     * times this.
     */
    final private int length;
    final private ClType clType;
    /**
     * Compared by identity against NIO buffer classes in format, so a subclass or other buffer
     * type takes the error branch.
     */
    final private Class<T> elementClass;

    /**
     * Message texts for log errors and dump headers, filled by the static initializer below; each
     * use site reads a fixed index.
     */
    private static final String[] STRINGS;

    static {
        // decode the string table: length-prefixed segments, each XOR-ed with a key and a rotating mask
        String[] decoded = new String[19];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        int segmentLength = 2;
        int offset = -1;
        int key = 126;
        boolean lastPart = false;
        while (true) {
            offset++;
            if (offset + segmentLength > encodedLength) break;
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = ""
                    .length();
            segmentLength = '0';
            offset = -1;
            key = 89;
            lastPart = true;
        }
        STRINGS = decoded;
        // Assigned after the table is built, so dumps stop after 200 elements unless a caller
        // changes the field.
        printLimit = 200;
    }

    public int getWidth() {
        return width;
    }

    public int getLength() {
        return length;
    }

    public int getComponents() {
        // For a struct type the component count is the element count itself, so the constructor's
        // check becomes length times width.
        return clType != ClType.CL_STRUCT ? clType.getSize() : getLength();
    }

    public int getByteSize() {
        // Same product the constructor checks, e.g. element size 4 and length 8 give 32 bytes.
        return clBuffer.getElementSize() * length;
    }

    public CLBuffer<T> getCLBuffer() {
        return clBuffer;
    }

    public T getBuffer() {
        return clBuffer.getBuffer();
    }

    public ClType getType() {
        return clType;
    }

    public int getCapacity() {
        // Counts elements of T, not bytes; for an IntBuffer of capacity 8 this is 8 while
        // getByteSize would be 32.
        return getBuffer().capacity();
    }

    public long getCLSize2() {
        return getCLBuffer().getCLSize();
    }

    /** The buffer's size on the device, in bytes. */
    public long getSize() {
        return getCLSize2();
    }

    public void release() {
        clBuffer.release();
    }

    public boolean isReleased() {
        return clBuffer.isReleased();
    }

    @Override
    public String toString() {
        // For a ByteBuffer this prints each byte as a number; for int, float and double buffers
        // the type argument is ignored.
        return format(ClType.CL_CHAR);
    }

    protected ClArray(CLBuffer<T> clBuffer, int length, ClType clType, int width, Class<T> elementClass) {
        this.elementClass = elementClass;
        this.clType = clType;
        this.clBuffer = clBuffer;
        this.width = width;
        this.length = length;

        // Example: element size 4 and length 8 give 32 bytes; with 4 components and width 8 the
        // expectation is also 32, so nothing is logged.
        final int clBufferByteSize = clBuffer.getElementSize() * length;
        final int expectedByteSize = getComponents() * width;

        // A mismatch is only logged, never thrown, so the object is still built and usable.
        if (clBufferByteSize != expectedByteSize) {
            Log.logger.error(String.format(STRINGS[1],
                clBuffer.getElementSize(), length, clType.getName(), width * clType.getSize()));
        }
    }

    /**
     * Dump the contents of the buffer.
     */
    public String format(ClType t) {
        // Only ByteBuffers honour the requested type; they are reinterpreted through relative
        // getInt, getFloat and getDouble reads.
        if (elementClass == ByteBuffer.class) {
            return formatBytes(((ByteBuffer) (this.getBuffer())), t);
        } else if (elementClass == IntBuffer.class || elementClass == FloatBuffer.class || elementClass == DoubleBuffer.class) {
            return formatBuffer();
        } else {
            // Short and long buffers, which writeShorts and writeLongs can fill, land here, so
            // their dump is just this logged message.
            final String s = STRINGS[8] + elementClass;
            Log.logger.error(s);
            return s;
        }
    }

    /**
     * Format various types of buffers, except ByteBuffers.
     *
     * @return string to dump buffers.
     */
    private String formatBuffer() {
        String str = "";
        final boolean n = BufferUtil.formatMode() != 0;

        final T byteBuff = getBuffer();

        final StringBuilder sb = new StringBuilder();
        // preserve buffer state.
        final int initialPosition = byteBuff.position();
        // Starts the dump at element 0 whatever earlier relative reads left the position at.
        byteBuff.rewind();
        // Header names the buffer class and its capacity in elements.
        sb.append(STRINGS[18]).append(elementClass).append(STRINGS[0]).append(byteBuff.capacity()).append(STRINGS[15]);
        // with the mode set, the first element is read unchecked and the print limit does not stop the loop
        boolean skipCheck = n;
        while (skipCheck || byteBuff.position() < byteBuff.capacity()) {
            skipCheck = false;
            // Position is 0 only before the first read, so every element but the first gets a
            // preceding newline.
            if (byteBuff.position() > 0) {
                sb.append("\n");
            }
            if (elementClass == IntBuffer.class) {
                sb.append(((IntBuffer) byteBuff).get());
            }
            if (elementClass == FloatBuffer.class) {
                sb.append(((FloatBuffer) byteBuff).get());
            }
            if (elementClass == DoubleBuffer.class) {
                sb.append(((DoubleBuffer) byteBuff).get());
            }
            // A typed buffer's position counts elements, so with the default limit the marker is
            // appended once 200 values have been printed.
            if (byteBuff.position() >= printLimit) {
                sb.append(STRINGS[10]);
                if (!n) {
                    break;
                }
            }
        }
        // restore buffer state.
        byteBuff.position(initialPosition);
        sb.append("");
        str += sb.toString();
        return str;
    }

    /**
     * Format byte buffer, reading its contents as the given type.
     */
    private static String formatBytes(ByteBuffer byteBuff, ClType t) {
        String str = "";
        final StringBuilder sb = new StringBuilder();
        final boolean n = BufferUtil.formatMode() != 0;
        // Saved so the dump leaves the caller's read position unchanged; restored after the loop.
        final int initialPosition = byteBuff.position();
        byteBuff.rewind();
        sb.append(STRINGS[4]).append(t).append(STRINGS[6]).append(byteBuff.capacity()).append(STRINGS[16]);
        // Only these four types are dumped; any other type logs and returns an error string
        // without touching the buffer.
        if (t == ClType.CL_CHAR || t == ClType.CL_INT || t == ClType.CL_FLOAT || t == ClType.CL_DOUBLE) {
            // Stops when a whole element no longer fits: with element size 4 and capacity 10,
            // reads happen at 0 and 4, and position 8 exceeds 6, so the last 2 bytes are skipped.
            while (byteBuff.position() <= byteBuff.capacity() - t.getSize()) {
                if (byteBuff.position() > 0) {
                    // Separator goes before every value but the first, as position is 0 only at
                    // the start.
                    sb.append(STRINGS[12]);
                }
                // with the mode set, each case falls through to the next read
                switch (t) {
                    case CL_CHAR:
                        sb.append(byteBuff.get());
                        if (!n) {
                            break;
                        }
                    case CL_INT:
                        sb.append(byteBuff.getInt());
                        if (!n) {
                            break;
                        }
                    case CL_FLOAT:
                        sb.append(byteBuff.getFloat());
                        if (!n) {
                            break;
                        }
                    case CL_DOUBLE:
                        sb.append(byteBuff.getDouble());
                        break;
                    default:
                        break;
                }
                // Position is in bytes, so dividing by the type size gives elements read; with
                // size 4 the default limit is reached at byte 800.
                if ((byteBuff.position() / t.getSize()) >= printLimit) {
                    sb.append(STRINGS[2]);
                    if (!n) {
                        break;
                    }
                }
            }
            // Restores the saved position; the buffer's limit and byte order are not changed here.
            byteBuff.position(initialPosition);
            sb.append("");
            str += sb.toString();
            return str;
        } else {
            final String err = STRINGS[13] + t;
            Log.logger.error(err);
            return err;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // Releases the device buffer; exceptions from release are rethrown unchanged to the
            // try-with-resources caller.
            if (clBuffer != null) {
                clBuffer.release();
            }
        } catch (Exception ioe) {
            throw ioe;
        }
    }

    public ClArray<T> writeBytes(byte[] vals) throws Exception {
        final boolean q = BufferUtil.writeMode() != 0;
        if (vals != null && getBuffer() instanceof ByteBuffer) {
            final ByteBuffer clarrayBuff = (ByteBuffer) (getBuffer());
            // Writes always start at index 0, whatever position earlier reads or writes left
            // behind.
            clarrayBuff.position(0);
            // A bulk put larger than the remaining space throws BufferOverflowException, so vals
            // must not exceed the buffer capacity.
            clarrayBuff.put(vals);
            // Rewinding again leaves the data ready to be read from the start by format or by a
            // device transfer.
            clarrayBuff.position(0);
            if (q) {
                return this;
            }
        }
        throw new Exception(STRINGS[9]);
    }

    public ClArray<T> writeChars(char[] vals) throws Exception {
        final boolean g = BufferUtil.writeMode() != 0;
        if (vals != null && getBuffer() instanceof ByteBuffer) {
            final ByteBuffer clarrayBuff = (ByteBuffer) (getBuffer());
            clarrayBuff.position(0);
            // without the mode set, the first char is written before any bounds check
            boolean skipCheck = !g;
            for (int i = 0; skipCheck || i < vals.length && i < clarrayBuff.capacity(); i++) {
                skipCheck = false;
                // Narrowing a char to byte keeps only its low 8 bits, so characters above 255 are
                // not stored as they are.
                clarrayBuff.put((byte) vals[i]);
            }
            clarrayBuff.position(0);
            if (g) {
                return this;
            }
        }
        throw new Exception(STRINGS[14]);
    }

    public ClArray<T> writeShorts(short[] vals) throws Exception {
        final boolean q = BufferUtil.writeMode() != 0;
        if (vals != null && getBuffer() instanceof ShortBuffer) {
            final ShortBuffer clarrayBuff = (ShortBuffer) getBuffer();
            clarrayBuff.position(0);
            // Same start-at-zero and rewind pattern as writeBytes, applied to a ShortBuffer; a
            // type mismatch or null array reaches the throw.
            clarrayBuff.put(vals);
            clarrayBuff.position(0);
            if (q) {
                return this;
            }
        }
        throw new Exception(STRINGS[17]);
    }

    public ClArray<T> writeInts(int[] vals) throws Exception {
        final boolean q = BufferUtil.writeMode() != 0;
        if (vals != null && getBuffer() instanceof IntBuffer) {
            final IntBuffer clarrayBuff = (IntBuffer) getBuffer();
            clarrayBuff.position(0);
            // Bulk put of ints; an array longer than the buffer capacity makes the put throw an
            // overflow exception.
            clarrayBuff.put(vals);
            clarrayBuff.position(0);
            if (q) {
                return this;
            }
        }
        throw new Exception(STRINGS[7]);
    }

    public ClArray<T> writeLongs(long[] vals) throws Exception {
        final boolean q = BufferUtil.writeMode() != 0;
        if (vals != null && getBuffer() instanceof LongBuffer) {
            final LongBuffer clarrayBuff = (LongBuffer) getBuffer();
            clarrayBuff.position(0);
            // Bulk put of longs, with the position rewound before and after as in the other
            // writers.
            clarrayBuff.put(vals);
            clarrayBuff.position(0);
            if (q) {
                return this;
            }
        }
        throw new Exception(STRINGS[3]);
    }

    public ClArray<T> writeFloats(float[] vals) throws Exception {
        final boolean q = BufferUtil.writeMode() != 0;
        if (vals != null && getBuffer() instanceof FloatBuffer) {
            final FloatBuffer clarrayBuff = (FloatBuffer) getBuffer();
            clarrayBuff.position(0);
            // Bulk put of floats; a non-FloatBuffer host buffer or null array skips the write and
            // reaches the throw.
            clarrayBuff.put(vals);
            clarrayBuff.position(0);
            if (q) {
                return this;
            }
        }
        throw new Exception(STRINGS[5]);
    }

    public ClArray<T> writeDoubles(double[] vals) throws Exception {
        final boolean d = BufferUtil.formatMode() == 0;
        if (vals != null && getBuffer() instanceof DoubleBuffer) {
            final DoubleBuffer clarrayBuff = (DoubleBuffer) getBuffer();
            clarrayBuff.position(0);
            // Bulk put of doubles into the host buffer, rewound before and after so later reads
            // begin at element 0.
            clarrayBuff.put(vals);
            clarrayBuff.position(0);
            if (d) {
                return this;
            }
        }
        throw new Exception(STRINGS[11]);
    }
}
