/*
 * Stores a date field and moves it through NodeType2's bit helpers, using the width from getExtra
 * for both reading and writing. getValue turns whatever readValue holds into a Date, and writeBody
 * saves its time. readBody passes the date it reads to matches.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

// A date field of the paged binary file (survey, modified, created): milliseconds since the epoch in 8 bytes.
public class DateRecord extends ValueRecord<Date>
{
    public DateRecord(@Nullable NodeType2 type, @Nullable Configurable configurable, long position, long size)
    {
        // A null configurable is replaced by a new ValueSetting, so the superclass always gets
        // one.
        super(type, configurable == null ? new ValueSetting() : configurable, position, size);
    }

    public DateRecord(@NotNull DateRecord other)
    {
        super(other);
    }

    @Override
    public DateRecord copy()
    {
        return new DateRecord(this);
    }

    @Override
    public int getExtra()
    {
        return 64;
    }

    @Override
    public Date getValue()
    {
        final Object value = readValue();
        if(value instanceof Date date)
            return date;
        // A Number counts as epoch milliseconds; any other value, null included, gives the epoch
        // itself.
        return new Date(value instanceof Number number ? number.longValue() : 0L);
    }

    @Override
    public boolean writeBody(DataOutputStream output) throws IOException
    {
        // The write succeeds only when writeBits reports a positive count.
        return NodeType2.writeBits(output, getValue().getTime(), getExtra()) > 0;
    }

    @Override
    public boolean readBody(CountingDataInput input) throws IOException
    {
        return matches(new Date(NodeType2.readBits(input, getExtra())), false);
    }

    @Override
    public String getDescription()
    {
        return getType().name();
    }
}
