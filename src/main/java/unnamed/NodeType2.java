package unnamed;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

// Tags of the paged binary file: each section starts with its tag code (a short) and its payload length (an int).
// Also the node policy of tag tree nodes (a root tag is never taken as a child), and the field codecs of the format.
public enum NodeType2 implements NodePolicy
{
    /**
     * Codes are written to the file, so each must stay unique and unchanged; fromCode returns the
     * first match.
     */
    UNDEFINED(0),
    IGNORE(1),
    ROOT(2),
    TOC(3),
    META_DATA(4),
    POINTER(5),
    LOCATOR(6),
    VERSION(7),
    VERSION_SOFTWARE(8),
    NAME(9),
    LOC_TYPE(10),
    LOC_SOURCE(11),
    PRODUCER_NAME(12),
    DATE_SURVEY(13),
    DATE_MODIFIED(14),
    DATE_CREATED(15),
    ELAPSED_CREATED(16),
    VIEW(17),
    VIEW_CUBEMAP(18),
    RAW_FILE(19),
    RAW_IMAGE(20),
    FILE_IND_COUNT(21),
    NUM_POINTS_GLOBAL(22),
    NUM_NODES_GLOBAL(23),
    TRANSFORMATION(24),
    CHECKSUM_BEGIN(25),
    CHECKSUM_END(26),
    ALLNODE_HEAVY_DATA(27),
    SMALLNODE_DATA(28),
    ALLNODE_INDEX(29),
    SMALLNODE_INDEX(30),
    ALLNODE_INDEX_CHECKSUM(31),
    BB_32F_XYZ(32),
    SOURCE_TYPE(33);

    // the tags a page header holds, read before the page's data
    public static final NodeType2[] HEADER_TAGS = {FILE_IND_COUNT, NAME, DATE_CREATED, ELAPSED_CREATED, DATE_SURVEY,
            NUM_POINTS_GLOBAL, NUM_NODES_GLOBAL, TRANSFORMATION, CHECKSUM_BEGIN, CHECKSUM_END};

    private final short code;

    NodeType2(final int code)
    {
        this.code = (short) code;
    }

    public short code()
    {
        return code;
    }

    // bytes before a section's payload: the tag code (short) and the payload length (int)
    public int headerLength()
    {
        // Always 6 bytes: 2 for the tag code and 4 for the payload length, whatever the tag.
        return Short.BYTES + Integer.BYTES;
    }

    public static NodeType2 fromCode(final int code)
    {
        // An unknown code gives UNDEFINED rather than an exception, so readers must check for it.
        for(NodeType2 type : values())
            if(type.code == code)
                return type;
        return UNDEFINED;
    }

    @Override
    public boolean allowsPayload(final NodePayload payload)
    {
        return true;
    }

    @Override
    public boolean allowsPolicy(final NodePolicy childPolicy)
    {
        // Null and ROOT are refused; any other policy is taken, including policies that are not
        // tags.
        return childPolicy != null && childPolicy != ROOT;
    }

    // payload length field of a section
    public static void writeLength(final DataOutputStream out, final long length) throws IOException
    {
        // The field is 4 bytes, so a length must fit in an int.
        out.writeInt((int) length);
    }

    public static int readLength(final DataInput in) throws IOException
    {
        return in.readInt();
    }

    // an integer stored big-endian in 1 to 8 bytes; returns the bytes written
    public static int writeValue(final DataOutputStream out, final long value, final int bytes) throws IOException
    {
        // Writes the lowest `bytes` bytes of the value, most significant first; higher bytes are
        // dropped. For example, 0x1234 in 2 bytes gives 0x12, 0x34, and 0 bytes writes nothing.
        for(int i = bytes - 1; i >= 0; i--)
            out.writeByte((int) (value >>> (8 * i)));
        return bytes;
    }

    public static long readValue(final DataInput in, final int bytes) throws IOException
    {
        long value = 0;
        for(int i = 0; i < bytes; i++)
            value = (value << 8) | in.readUnsignedByte();
        // A set top bit of the read width makes the value negative: 0xFF in 1 byte reads as -1,
        // and 0x7F as 127. Counts therefore round-trip only up to 127 in one byte and 32767 in
        // two. At 8 bytes the check is needed because Java masks the shift count, so -1L << 64
        // would stay -1L.
        if(bytes > 0 && bytes < Long.BYTES && (value & (1L << (8 * bytes - 1))) != 0)
            value |= -1L << (8 * bytes); // sign extension
        return value;
    }

    // a floating-point value: 4 bytes as float, otherwise as double
    public static int writeDouble(final DataOutputStream out, final double value, final int bytes) throws IOException
    {
        // Any width other than 4 writes 8 bytes; the returned width tells the caller which it was.
        if(bytes == Float.BYTES) {
            out.writeFloat((float) value);
            return Float.BYTES;
        }
        out.writeDouble(value);
        return Double.BYTES;
    }

    public static int writeCount(final DataOutputStream out, final int count, final int bytes) throws IOException
    {
        return writeValue(out, count, bytes);
    }

    public static long readCount(final DataInput in, final int bytes) throws IOException
    {
        return readValue(in, bytes);
    }

    // a value of the given width in bits
    public static int writeBits(final DataOutputStream out, final long value, final int bits) throws IOException
    {
        // The width is rounded down to whole bytes, with at least one: 4 bits gives 1 byte, 12
        // bits 1, and 16 bits 2.
        return writeValue(out, value, Math.max(1, bits / 8));
    }

    public static long readBits(final DataInput in, final int bits) throws IOException
    {
        return readValue(in, Math.max(1, bits / 8));
    }

    // a string: its character count in one byte (at most 255), then its characters; returns the bytes written
    public static int writeString(final DataOutputStream out, final String text) throws IOException
    {
        // Text is cut to 255 chars so the count fits its one-byte field; null is written as an
        // empty string.
        final String value = text == null ? "" : text.length() > 0xFF ? text.substring(0, 0xFF) : text;
        out.writeByte(value.length());
        out.writeChars(value);
        // Each char takes 2 bytes: "abc" gives 1 + 3 * 2 = 7.
        return 1 + 2 * value.length();
    }

    // with withLength, the payload length field is written before the string (not counted in the result)
    public static int writeString(final DataOutputStream out, final String text, final boolean withLength) throws IOException
    {
        if(withLength) {
            // Repeats writeString's cut at 255 so the length field equals the bytes that follow.
            final int length = text == null ? 0 : Math.min(text.length(), 0xFF);
            writeLength(out, 1 + 2L * length);
        }
        return writeString(out, text);
    }

    public static String readString(final DataInput in) throws IOException
    {
        // The count is unsigned (0..255), matching what writeString writes.
        final int length = in.readUnsignedByte();
        final char[] chars = new char[length];
        for(int i = 0; i < length; i++)
            chars[i] = in.readChar();
        return new String(chars);
    }
}
