package unnamed;

/** Actions of a document or context menu. */
public enum ActionKind implements PropertyDefinition {
    UNKNOWN(PropertyType.NONE),
    LOCATE(PropertyType.BUTTON),
    EXPORT(PropertyType.BUTTON),
    SHARE(PropertyType.BUTTON),
    /** A list of names edited entry by entry ({@link ArrayPropertyPanel}): the list is its value, each entry a text. */
    LIST_ASSEMBLY(PropertyType.GENERIC_LIST, PropertyType.STRING),
    LOCK(PropertyType.BOOLEAN),
    PIVOTS_DRAWN(PropertyType.BOOLEAN),
    PROPAGATE(PropertyType.BUTTON),
    /** The context menu's show / hide / isolate sub-menus of the selected elements (ContextMenu.buildMenus). */
    SHOW(PropertyType.BUTTON),
    HIDE(PropertyType.BUTTON),
    ISOLATE(PropertyType.BUTTON);

    private final PropertyType type;
    private final PropertyType entryType;

    /** The resource name of the icon drawn beside the sub-menu of this action; none (""): no icon ships for these sub-menus. */
    private final String icon = "";

    ActionKind(PropertyType type) {
        // Actions with one type use it for both the value and the entries.
        this(type, type);
    }

    ActionKind(PropertyType type, PropertyType entryType) {
        this.type = type;
        this.entryType = entryType;
    }

    public String getIcon() {
        return icon;
    }

    /** @return the kind of the entries' editors for a list action ({@link ArrayPropertyPanel}), else the action's type */
    @Override
    public PropertyType getType() {
        // For LIST_ASSEMBLY this is STRING, the type of one entry. For every other action it
        // equals getValueType.
        return entryType;
    }

    /** @return the type of the action's value (the list itself for a list action; the item that edits it shows this) */
    @Override
    public PropertyType getValueType() {
        // For LIST_ASSEMBLY this is GENERIC_LIST, the whole list.
        return type;
    }
}
