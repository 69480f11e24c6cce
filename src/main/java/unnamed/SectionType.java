package unnamed;

// Kind of a typed section of a binary file, stored as a short code.
public enum SectionType
{
    UNDEFINED(0),
    HEADER(1),
    POSITION(2),
    COLOR(3),
    INTENSITY(4),
    NORMAL(5),
    INDEX(6),
    ATTRIBUTE(7);

    private final short code;

    SectionType(final int code)
    {
        // Every code fits a short; it is stored in that form.
        this.code = (short) code;
    }

    public short code()
    {
        return code;
    }

    public static SectionType fromCode(final int code)
    {
        for(SectionType type : values())
            if(type.code == code)
                return type;
        // An unknown code maps to UNDEFINED instead of failing, so a reader never gets null.
        return UNDEFINED;
    }
}
