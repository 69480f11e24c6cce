/*
 * Checks RecordSet in two modes. Built with -1, it is an unbound table that refuses overlapping
 * slot ranges of one kind and round-trips through data streams. Built with a slot index, it is
 * bound to that slot: it takes only entries covering the slot, several flags with distinct ids but
 * one entry of each other kind, and it refuses to be written.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class RecordSetTest
{
    /**
     * Makes an UNSIGNED FLAG entry over slots from to to, named after its id.
     */
    private static Record2 flag(int id, int from, int to)
    {
        return new Record2(RecordType.FLAG, id, ValueType.UNSIGNED, new IntRange(from, to), "flag" + id);
    }

    @Test
    void partitionTableRoundTripsThroughAStream() throws IOException
    {
        final RecordSet table = new RecordSet(-1, null);
        assertTrue(table.addEntry(new Record2(RecordType.SOURCE_ID, 7, ValueType.UNSIGNED, IntRange.DEFAULT, "source")));
        assertTrue(table.addEntry(flag(1, 0, 3)));
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // write returns its byte count, and that count matches the number of bytes the stream
        // received.
        final int written = table.write(new DataOutputStream(bytes));
        assertEquals(bytes.size(), written);

        // Reading the bytes back restores both entries, including the flag's 0 to 3 range.
        final RecordSet read = new RecordSet(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(2, read.getEntries().size());
        assertEquals(7, read.findByKind(RecordType.SOURCE_ID).getId());
        assertEquals(1, read.countFlags());
        assertEquals(new IntRange(0, 3), read.findByKind(RecordType.FLAG).getSlotRange());
    }

    @Test
    void unboundTableRefusesOverlappingEntriesOfOneKind()
    {
        final RecordSet table = new RecordSet(-1);
        assertTrue(table.addEntry(flag(1, 0, 3)));
        // Slots 3 to 5 overlap flag 1's 0 to 3 at slot 3, so the entry is refused; 4 to 5 does not
        // touch it and is taken.
        assertFalse(table.addEntry(flag(2, 3, 5)));
        assertTrue(table.addEntry(flag(3, 4, 5)));
    }

    @Test
    void boundSlotTakesSeveralFlagsButOneOfOtherKinds()
    {
        final RecordSet slot = new RecordSet(2);
        // Slot 2 lies outside 3 to 4, so the entry is refused; 0 to 4 covers it.
        assertFalse(slot.addEntry(flag(1, 3, 4)), "entry not covering the slot");
        assertTrue(slot.addEntry(flag(1, 0, 4)));
        // Flag id 1 is already in the slot, so it is refused even with a different range.
        assertFalse(slot.addEntry(flag(1, 2, 2)), "same flag id twice");
        assertTrue(slot.addEntry(flag(2, 2, 2)));
        final Record2 source = new Record2(RecordType.SOURCE_ID, 9, ValueType.UNSIGNED, IntRange.DEFAULT, "s");
        assertTrue(slot.addEntry(source));
        // A second SOURCE_ID entry is refused even though its id differs.
        assertFalse(slot.addEntry(new Record2(RecordType.SOURCE_ID, 10, ValueType.UNSIGNED, IntRange.DEFAULT, "t")));
        // Three entries were taken, two flags and one source, each of UNSIGNED size, so the total
        // is three times that size.
        assertEquals(3 * ValueType.UNSIGNED.getSize(), slot.getTotalSize());
    }

    @Test
    void boundTableCannotBeWritten()
    {
        // A table bound to slot 0 throws IOException on write.
        assertThrows(IOException.class, () -> new RecordSet(0).write(new DataOutputStream(new ByteArrayOutputStream())));
    }
}
