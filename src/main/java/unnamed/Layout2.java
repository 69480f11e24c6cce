package unnamed;

// How the paged binary file lays out its data: not yet known, one flat body, or blocks split by a size limit.
public enum Layout2
{
    /**
     * The layout has not been read or set yet.
     */
    UNDEFINED,
    FLAT,
    SIZE_LIMIT
}
