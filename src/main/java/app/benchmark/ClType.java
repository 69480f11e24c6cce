package app.benchmark;

/** The OpenCL scalar types that buffers hold, with their size in bytes and their OpenCL C name. */
public enum ClType {
    CL_CHAR(1, "char"),
    CL_UCHAR(1, "uchar"),
    CL_SHORT(2, "short"),
    CL_INT(4, "int"),
    CL_LONG(8, "long"),
    CL_FLOAT(4, "float"),
    CL_DOUBLE(8, "double"),
    /** Raw bytes of structured records; a record's size is given where the buffer is made. */
    CL_STRUCT(1, "struct");

    /**
     * Bytes per value. For CL_STRUCT this is 1, so a struct buffer's length counts bytes, not
     * records.
     */
    private final int size;
    private final String name;

    ClType(int size, String name) {
        this.size = size;
        this.name = name;
    }

    /** Size of one value in bytes. */
    public int getSize() {
        return size;
    }

    public String getName() {
        return name;
    }
}
