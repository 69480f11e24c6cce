package unnamed;

/**
 * The isolation switches of a wrapper item, shown as yes/no properties: whether the wrapped content is drawn alone
 * (ISOLATE), hidden (EXCLUDE) or drawn with the rest (IGNORE). Each one is true when the item's
 * {@code app.render.IsolationMode} is the matching one (ISOLATE, EXCLUDE, NONE).
 */
public enum IsolationState implements PropertyKey {
    ISOLATE,
    EXCLUDE,
    /**
     * IGNORE pairs with IsolationMode.NONE; there is no mode named IGNORE.
     */
    IGNORE;

    /**
     * Every switch is boolean, whichever constant it is.
     */
    @Override
    public PropertyType getValueType() {
        return PropertyType.BOOLEAN;
    }
}
