package unnamed;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

// A source of resources addressed by keys of one type (e.g. the images of a pack file): it tells whether it holds
// a key and opens the resource's stream.
public interface ResourceProvider<K>
{
    // whether reading goes over the network
    boolean isRemote();

    Class<K> getKeyType();

    String describe(K key);

    boolean contains(K key);

    /**
     * May throw MissingEntryException at the call itself, apart from any failure that the returned
     * future carries.
     */
    CompletableFuture<InputStream> openAsync(K key) throws MissingEntryException;
}
