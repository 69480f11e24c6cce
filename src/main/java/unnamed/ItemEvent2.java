/*
 * Property keys for the two counts of a multi-selection; each constant keeps the value type passed
 * to its constructor, which getType returns.
 */
package unnamed;

/** Counts of a multi-selection ({@link SelectionGroup}). */
public enum ItemEvent2 implements PropertyKey {
    COUNTSELECTED(PropertyType.INTEGER),
    COUNTIMPACTED(PropertyType.INTEGER);

    private final PropertyType type;

    ItemEvent2(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
