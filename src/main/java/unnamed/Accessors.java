package unnamed;

/**
 * The keys by which the value records of a tag tree ({@link ValueRecord}) read their values from the codec that
 * holds them: the codec's property of the tag's name, or a key of that name when the codec lists none.
 */
final class Accessors {

    private Accessors() {
    }

    static PropertyKey create(NodeType2 type, EvalContext codec) {
        PropertyKey key = PropertyKey.resolve(type.name(), codec);
        // A missing key, or the catch-all or empty key, is not the tag's own property. A fresh
        // named key without a type stands in for it.
        if (key == null || key == PropertyKey.ALL || key == PropertyKey.EMPTY) {
            key = new PropertyKey.Named(type.name(), PropertyType.NONE);
        }
        return key;
    }
}
