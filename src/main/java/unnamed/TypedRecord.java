/*
 * Concrete record that keeps its node type in a field rather than fixing it per subclass,
 * normalising a null type to UNDEFINED.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

public class TypedRecord extends Record3
{
    @NotNull
    NodeType2 type;

    public TypedRecord(@Nullable NodeType2 type)
    {
        this(type, 0, 0);
    }

    /**
     * setType turns a null type into NodeType2.UNDEFINED, so getType never returns null.
     */
    public TypedRecord(@Nullable NodeType2 type, long start, long end)
    {
        super(start, end);
        setType(type);
    }

    public TypedRecord(NodeType2 type, @NotNull LongRange range)
    {
        this(type, range.getMin(), range.getMax());
    }

    /**
     * The base constructor copies the range, and the type value is shared with the other record.
     */
    @SuppressWarnings("WeakerAccess")
    public TypedRecord(TypedRecord other)
    {
        super(other);
        this.type = other.type;
    }

    @Override
    public TypedRecord copy()
    {
        return new TypedRecord(this);
    }

    @SuppressWarnings("WeakerAccess")
    public boolean setType(@Nullable NodeType2 type)
    {
        this.type = (type == null) ? NodeType2.UNDEFINED : type;
        return true;
    }

    @Override
    @NotNull
    public NodeType2 getType()
    {
        return this.type;
    }

    public int getExtra()
    {
        return 0;
    }
}
