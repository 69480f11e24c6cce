/*
 * Keys of node properties, each bound to the value type getType reports; the creation date is held
 * as a plain string.
 */
package unnamed;

/** Properties that every node has. */
public enum CommonProperty implements PropertyKey {
    NAME(PropertyType.STRING),
    ID(PropertyType.STRING),
    TYPE_MS(PropertyType.STRING),
    COMMENT(PropertyType.STRING_MULTILINE),
    CREATOR(PropertyType.STRING),
    DATE_CREATED(PropertyType.STRING),
    SHOWCOMMENT(PropertyType.BOOLEAN);

    private final PropertyType type;

    CommonProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
