/*
 * Two property keys, each bound to a fixed value type; a type lookup on a key returns the key
 * itself when it is of that type.
 */
package unnamed;

/** The properties that a group of campaigns shows. */
public enum CampaignProperty implements PropertyKey {
    NUM_CAMPAIGNS(PropertyType.INTEGER),
    CAMPAIGN_LIST(PropertyType.CAMPAIGN_LIST);

    private final PropertyType type;

    CampaignProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }

    @Override
    public <T> T getAttribute(Class<T> type) {
        // PropertyKey.class or CampaignProperty.class yields this constant; any other class, such
        // as String.class, yields null.
        return type.isInstance(this) ? type.cast(this) : null;
    }
}
