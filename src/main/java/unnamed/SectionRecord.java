/*
 * Holds one binary section record made of a second section type, a count, a value type and a name,
 * inherited apart from the second type. The record is filled either from a stream, when the
 * superclass constructor calls read(), or from constructor arguments through assign(). write() and
 * read() use the same field order, so a written record reads back into the same four values.
 * toString() formats the four fields with a format string built in the static initializer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@Deprecated
public class SectionRecord extends BinaryRecord
{
    protected SectionType type2; // set by read() (called from the super constructor) or assign()
    private static final String format;

    public SectionType getType2() {
        return type2;
    }
    @Override
    public String toString() {
        // Arguments go in the order name, count, type, second type, so the format string's
        // placeholders must take them in that order.
        return String.format(format,getName(),getCount(),getType(),getType2());
    }

    static
    {
        {
            // each character is XORed with 0x4f and a key that repeats every seven characters
            char[] chars = "".toCharArray();

            int i = 0;
            if (chars.length > 0) do
            {
                byte key;

                switch(i % 7)
                {
                case 0:
                    key = 33;
                    break;

                case 1:
                    key = 11;
                    break;

                case 2:
                    key = 17;
                    break;

                case 3:
                    key = 80;
                    break;

                case 4:
                    key = 107;
                    break;

                case 5:
                    key = 67;
                    break;

                default:
                    key = 115;
                    break;
                }

                chars[i] ^= 0x4f ^ key;
                i++;
            } while(i < chars.length);

            format = (new String(chars)).intern();
        }
    }

    /**
     * type2 has no field initializer, so the value read while the superclass constructor runs is
     * not overwritten afterwards.
     */
    public SectionRecord(DataInputStream dis) throws IOException {
        super(dis);
    }

    /**
     * count, type and name are inherited protected fields; only type2 belongs to this class.
     */
    private void assign(SectionType type2, int count, ValueType type, String name) {
        this.type2 = type2;
        this.count = count;
        this.type = type;
        this.name = name;
    }

    public SectionRecord(SectionType type2, int count, ValueType type, String name) {
        assign(type2,count,type,name);
    }

    public SectionRecord(SectionType type2, int count, ValueType type) {
        this(type2,count,type,null);
    }

    /**
     * write(DataOutputStream)
     * to write content to the stream
     */
    @Override
    public int write(DataOutputStream dos) throws IOException {
        // This order (short, short, int, string) must stay the same as in read().
        dos.writeShort(type2.code());
        dos.writeShort(type.code());
        dos.writeInt(count);
        // Two shorts of 2 bytes and one int of 4 bytes give 2+2+4 = 8 bytes, before the string's
        // own length is added.
        int len = 4+4;
        len += writeString(dos,name,false);
        return len;
    }
    /**
     * read(DataInputStream)
     * to read content from stream
     */
    @Override
    protected void read(DataInputStream dis) throws IOException {
        // Reads the fields in the order write() produced them.
        type2 = SectionType.fromCode(dis.readShort());
        type = ValueType.fromCode(dis.readShort());
        count = dis.readInt();
        name = readUtf(dis);
    }

}
