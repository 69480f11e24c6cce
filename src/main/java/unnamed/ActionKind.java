package unnamed;

/** Actions of a document or context menu. */
public enum ActionKind implements PropertyDefinition {
    UNKNOWN(PropertyType.NONE),
    LOCATE(PropertyType.BUTTON),
    EXPORT(PropertyType.BUTTON),
    SHARE(PropertyType.BUTTON),
    LIST_ASSEMBLY(PropertyType.GENERIC_LIST),
    LOCK(PropertyType.BOOLEAN),
    PIVOTS_DRAWN(PropertyType.BOOLEAN),
    PROPAGATE(PropertyType.BUTTON),
    /** The context menu's show / hide / isolate sub-menus of the selected elements (ContextMenu.buildMenus). */
    SHOW(PropertyType.BUTTON),
    HIDE(PropertyType.BUTTON),
    ISOLATE(PropertyType.BUTTON);

    private final PropertyType type;

    /** The resource name of the icon drawn beside the sub-menu of this action; none (""): no icon ships for these sub-menus. */
    private final String icon = "";

    ActionKind(PropertyType type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
