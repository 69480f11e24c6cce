package unnamed;

import annotations.Nullable;

import java.util.function.BiConsumer;

// Base of the scene and model loaders: the error handler (parser settings) they report to, a progress listener
// (bytes read, bytes in all), the identifier of what they read, and the shared guard table of the loaders
// (unset unless a loader sets it).
public abstract class AbstractSceneLoader
{
    public static final BiConsumer<Long, Long> emptyProgressListener = (done, total) -> {};

    private static int[] sharedTable;

    @Nullable
    protected final ParserSettings2 errorHandler;

    protected BiConsumer<Long, Long> progressListener = emptyProgressListener;

    protected AbstractSceneLoader()
    {
        this(null);
    }

    protected AbstractSceneLoader(@Nullable final ParserSettings2 errorHandler)
    {
        this.errorHandler = errorHandler;
    }

    // what the loader read (its root node, model or id)
    public abstract Object getIdentifier();

    @Nullable
    public ParserSettings2 getErrorHandler()
    {
        return errorHandler;
    }

    public void setProgressListener(@Nullable final BiConsumer<Long, Long> listener)
    {
        this.progressListener = listener == null ? emptyProgressListener : listener;
    }

    protected void reportProgress(final long done, final long total)
    {
        progressListener.accept(done, total);
    }

    public static int[] getSharedTable()
    {
        return sharedTable;
    }

    public static void setSharedTable(final int[] table)
    {
        sharedTable = table;
    }

    public static int[] getGuard()
    {
        return getSharedTable();
    }
}
