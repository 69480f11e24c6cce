package unnamed;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

/** A source of data streams looked up by key (a file store, an archive, a remote service). */
public interface KeyedSource<K> {

	/** Whether the source can be read now. */
	boolean isReady();

	/**
	 * Whether the source has data under the key.
	 */
	boolean contains(K key);

	/** Opens the stream of the key; it completes when the data can be read. */
	CompletableFuture<InputStream> openStream(K key) throws SourceException;

	/** The type of the keys. */
	Class<K> keyClass();

	/** A readable description of where the key's data comes from. */
	String describe(K key);
}
