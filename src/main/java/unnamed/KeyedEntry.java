/*
 * Pairs a key with the KeyedStore it belongs to; the compact constructor rejects a null store or
 * key by throwing NullPointerException.
 */
package unnamed;

import annotations.NotNull;

import java.util.Objects;

record KeyedEntry<TKey, TData>(@NotNull KeyedStore<TKey, TData> store, @NotNull TKey key)
{
    KeyedEntry
    {
        Objects.requireNonNull(store);
        Objects.requireNonNull(key);
    }
}
