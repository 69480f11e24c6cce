package unnamed;

import annotations.NotNull;

// A raw image section of the paged binary file (its bytes are kept in a child file segment).
public class RawImageRecord extends Record3
{
    public RawImageRecord()
    {
        super();
    }

    /**
     * Copy constructor; copy() relies on it so a copied record keeps this class and the RAW_IMAGE
     * type.
     */
    public RawImageRecord(@NotNull RawImageRecord other)
    {
        super(other);
    }

    @Override
    public RawImageRecord copy()
    {
        return new RawImageRecord(this);
    }

    @NotNull
    @Override
    public NodeType2 getType()
    {
        return NodeType2.RAW_IMAGE;
    }
}
