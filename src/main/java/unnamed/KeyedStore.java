package unnamed;

/** A store of data items of type D kept under keys of type K; a {@link KeyedEntry} names one of its items. */
public interface KeyedStore<K, D> {
}
