package unnamed;

/** Actions of a document or context menu. */
public enum ActionKind implements PropertyKey {
    UNKNOWN(PropertyType.NONE),
    LOCATE(PropertyType.BUTTON),
    EXPORT(PropertyType.BUTTON),
    SHARE(PropertyType.BUTTON),
    LIST_ASSEMBLY(PropertyType.GENERIC_LIST),
    LOCK(PropertyType.BOOLEAN),
    PIVOTS_DRAWN(PropertyType.BOOLEAN),
    PROPAGATE(PropertyType.BUTTON);

    private final PropertyType type;

    ActionKind(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
