package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.File;

// A file record of a pack index's tag tree: one image of the pack (the request it answers), the file that holds it,
// and whether the index excludes it (an ignored entry).
public class FileRecord extends Record3
{
    @NotNull
    private final ImageRequest request;
    /**
     * May be null; setFile can change it later. The request and the excluded mark are fixed at
     * construction.
     */
    @Nullable
    private File file;
    private final boolean excluded;

    public FileRecord(@NotNull ImageRequest request, @Nullable File file, boolean excluded)
    {
        super();
        this.request = request;
        this.file = file;
        this.excluded = excluded;
    }

    public FileRecord(@NotNull FileRecord other)
    {
        // The copy shares the same request and File objects; only the record itself is new.
        super(other);
        this.request = other.request;
        this.file = other.file;
        this.excluded = other.excluded;
    }

    @Override
    public FileRecord copy()
    {
        return new FileRecord(this);
    }

    @NotNull
    @Override
    public NodeType2 getType()
    {
        // Every file record reports RAW_FILE, excluded or not.
        return NodeType2.RAW_FILE;
    }

    @NotNull
    public ImageRequest getRequest()
    {
        return request;
    }

    @Override
    @Nullable
    public File getFile()
    {
        return file;
    }

    public void setFile(@Nullable File file)
    {
        this.file = file;
    }

    public boolean isExcluded()
    {
        return excluded;
    }
}
