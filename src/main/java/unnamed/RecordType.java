package unnamed;

// Kind of an entry in a partition table: a source id (one per slot) or a flag (several per slot, told apart by id).
public enum RecordType
{
    UNDEFINED,
    SOURCE_ID,
    FLAG;

    public static RecordType fromCode(final int code)
    {
        // Codes are ordinals; a negative or too large code gives UNDEFINED instead of throwing.
        return code >= 0 && code < values().length ? values()[code] : UNDEFINED;
    }
}
