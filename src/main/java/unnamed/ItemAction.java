package unnamed;

/** Actions and path fields that the options panel of a node offers. */
public enum ItemAction implements PropertyKey {
    PATH_NAME(PropertyType.STRING),
    PATH_TYPE(PropertyType.STRING),
    PARENT(PropertyType.STRING),
    LOCALIZE(PropertyType.BUTTON),
    SHOWNAME(PropertyType.BOOLEAN),
    FOLLOW_LINK(PropertyType.HYPERPATH),
    REMOVE(PropertyType.BUTTON);

    private final PropertyType type;

    /**
     * Each constant carries its own property type: strings, buttons, a boolean and a hyperpath.
     */
    ItemAction(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
