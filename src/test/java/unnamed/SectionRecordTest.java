/*
 * Round-trips a section header through DataOutputStream and DataInputStream. write returns the
 * number of bytes it wrote, and reading those bytes back restores the type, value type, count and
 * name. A header built by hand with code 999 in both type fields reads back as UNDEFINED for each.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class SectionRecordTest
{
    @Test
    void sectionHeaderReadsBackWhatWasWritten() throws IOException
    {
        final SectionRecord header = new SectionRecord(SectionType.COLOR, 1234, ValueType.FLOAT, "rgb");
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The length write returns must match the bytes that reached the stream.
        final int length = header.write(new DataOutputStream(bytes));
        assertEquals(bytes.size(), length);

        final SectionRecord read = new SectionRecord(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(SectionType.COLOR, read.getType2());
        assertEquals(ValueType.FLOAT, read.getType());
        assertEquals(1234, read.getCount());
        assertEquals("rgb", read.getName());
    }

    @Test
    void unknownCodesReadAsUndefined() throws IOException
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        // The header is laid out by hand: two short codes, an int count of 0 and a UTF name. 999
        // matches no known code in either field.
        out.writeShort(999);
        out.writeShort(999);
        out.writeInt(0);
        out.writeUTF("x");
        final SectionRecord read = new SectionRecord(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(SectionType.UNDEFINED, read.getType2());
        assertEquals(ValueType.UNDEFINED, read.getType());
    }
}
