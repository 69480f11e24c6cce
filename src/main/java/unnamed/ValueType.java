package unnamed;

// Value type of a binary field or section, stored as a short code; size is the byte width of one value (0: variable).
public enum ValueType
{
    UNDEFINED(0, 0),
    SIGNED(1, 4),
    UNSIGNED(2, 4),
    FLOAT(3, 4),
    DOUBLE(4, 8),
    LONG(5, 8),
    BYTE(6, 1),
    SHORT(7, 2),
    /**
     * STRING has size 0 because its width varies from value to value.
     */
    STRING(8, 0);

    private final short code;
    private final int size;

    ValueType(final int code, final int size)
    {
        // Every code here fits in a short.
        this.code = (short) code;
        this.size = size;
    }

    public short code()
    {
        return code;
    }

    public int getSize()
    {
        return size;
    }

    /**
     * Any unknown code maps to UNDEFINED, the same as code 0, so the two cannot be told apart.
     */
    public static ValueType fromCode(final int code)
    {
        for(ValueType type : values())
            if(type.code == code)
                return type;
        return UNDEFINED;
    }
}
