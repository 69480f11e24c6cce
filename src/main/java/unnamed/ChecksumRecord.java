/*
 * Keeps a 32-bit checksum as an unsigned long. getValue masks the stored value to its low 32 bits,
 * writeBody writes those 32 bits, and readBody reads 32 bits and passes them to matches.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;

// The checksum field that closes a checksummed block of the paged binary file: a CRC-32 value kept in 4 bytes.
public class ChecksumRecord extends ValueRecord<Long>
{
    public ChecksumRecord(@Nullable NodeType2 type, @Nullable Configurable configurable, long position, long size)
    {
        // A null configurable is replaced by a fresh ValueSetting, so the superclass never
        // receives null.
        super(type, configurable == null ? new ValueSetting() : configurable, position, size);
    }

    public ChecksumRecord(@NotNull ChecksumRecord other)
    {
        super(other);
    }

    @Override
    public ChecksumRecord copy()
    {
        return new ChecksumRecord(this);
    }

    @Override
    public int getExtra()
    {
        return 32;
    }

    @Override
    public Long getValue()
    {
        final Object value = readValue();
        // A value that is not a Number, including null, yields 0. An Integer -1 yields 4294967295.
        return value instanceof Number number ? number.longValue() & 0xFFFFFFFFL : 0L;
    }

    @Override
    public boolean writeBody(DataOutputStream output) throws IOException
    {
        // Success means writeBits returned a positive count.
        return NodeType2.writeBits(output, getValue(), getExtra()) > 0;
    }

    @Override
    public boolean readBody(CountingDataInput input) throws IOException
    {
        // Masking makes a sign-extended read compare equal to the unsigned value from getValue.
        return matches(NodeType2.readBits(input, getExtra()) & 0xFFFFFFFFL, false);
    }

    @Override
    public String getDescription()
    {
        return getType().name();
    }
}
