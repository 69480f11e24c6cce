/*
 * Presents a KeyedSource keyed by one type as a source keyed by another type. contains, openStream
 * and describe pass their key through mapper and forward the result to the wrapped source. isReady
 * passes straight through, and keyClass returns the declared new key type. The constructor rejects
 * null components, and every forwarded call rejects a null key before the mapper runs.
 */
package unnamed;

import annotations.NotNull;

import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

record MappedSource<TKeyNew, TKeyOrigin>(
        @NotNull Function<TKeyNew, TKeyOrigin> mapper,
        @NotNull Class<TKeyNew> keyType,
        @NotNull KeyedSource<TKeyOrigin> source
) implements KeyedSource<TKeyNew>
{
    MappedSource
    {
        Objects.requireNonNull(mapper);
        Objects.requireNonNull(keyType);
        Objects.requireNonNull(source);
    }

    /**
     * Shared by every key-taking method, so the null check and the mapping happen in one place.
     */
    private TKeyOrigin mapKey(TKeyNew key)
    {
        return mapper.apply(Objects.requireNonNull(key));
    }

    @Override
    public boolean isReady()
    {
        return source.isReady();
    }

    @Override
    public boolean contains(@NotNull TKeyNew key)
    {
        return source.contains(mapKey(key));
    }

    @Override
    public CompletableFuture<InputStream> openStream(@NotNull TKeyNew key) throws SourceException
    {
        return source.openStream(mapKey(key));
    }

    @Override
    public Class<TKeyNew> keyClass()
    {
        return keyType;
    }

    @Override
    public String describe(@NotNull TKeyNew key)
    {
        return source.describe(mapKey(key));
    }
}
