/*
 * Serializes one partition-table entry as a fixed binary sequence. write emits these fields in
 * order: type ordinal (short), id (int), value type code (short), slot min and max (ints), then
 * the name via writeUTF. The stream constructor reads them back in that same order. The static
 * pair moves a transformation as 16 consecutive doubles.
 */
package unnamed;

import geometry.Ray;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// One entry of a partition table (RecordSet): its kind, id, value type, the slots it covers and its name.
// Also reads and writes a transformation block (16 doubles, 128 bytes) of the paged binary file.
public class Record2
{
    private RecordType type;
    private int id;
    private ValueType valueType;
    private IntRange slotRange;
    private String name;

    public Record2(final RecordType type, final int id, final ValueType valueType, final IntRange slotRange, final String name)
    {
        this.type = type;
        this.id = id;
        this.valueType = valueType;
        // The range is copied, so later changes to the caller's range object do not alter this
        // entry.
        this.slotRange = new IntRange(slotRange);
        // A null name is stored as empty so write can always encode it.
        this.name = name == null ? "" : name;
    }

    public Record2(final DataInputStream in) throws IOException
    {
        read(in);
    }

    public RecordType getType()
    {
        return type;
    }

    public int getId()
    {
        return id;
    }

    public ValueType getValueType()
    {
        return valueType;
    }

    public IntRange getSlotRange()
    {
        return slotRange;
    }

    public String getName()
    {
        return name;
    }

    // bytes one value of this entry takes in a bound slot
    public int getSize()
    {
        return valueType.getSize();
    }

    public int write(final DataOutputStream out) throws IOException
    {
        out.writeShort(type.ordinal());
        out.writeInt(id);
        out.writeShort(valueType.code());
        out.writeInt(slotRange.getMin());
        out.writeInt(slotRange.getMax());
        out.writeUTF(name);
        // Byte count is 2+4+2+4+4 for the fixed fields, plus writeUTF's 2-byte length prefix, plus
        // the name's UTF-8 bytes; a name "ab" gives 20.
        return 2 + 4 + 2 + 4 + 4 + 2 + name.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
    }

    private void read(final DataInputStream in) throws IOException
    {
        // Codes outside the enum become UNDEFINED instead of throwing.
        type = RecordType.fromCode(in.readShort());
        id = in.readInt();
        valueType = ValueType.fromCode(in.readShort());
        // Min is read first so the two ints come back in the order write stored them.
        final int min = in.readInt();
        slotRange = new IntRange(min, in.readInt());
        name = in.readUTF();
    }

    @Override
    public String toString()
    {
        return type + " " + id + " " + valueType + " " + slotRange + " " + name;
    }

    public static Ray readBounds(final DataInput in) throws IOException
    {
        final double[] values = new double[16];
        for(int i = 0; i < values.length; i++)
            values[i] = in.readDouble();
        return new Ray(values);
    }

    public static int writeBounds(final DataOutputStream out, final Ray bounds) throws IOException
    {
        // A null transformation is written as the identity, so a block always holds 16 doubles and
        // 128 is returned.
        final double[] values = bounds == null ? Ray.identity().toArray() : bounds.toArray();
        for(double value : values)
            out.writeDouble(value);
        return values.length * Double.BYTES;
    }
}
