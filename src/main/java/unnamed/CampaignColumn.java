package unnamed;

/** Columns of the campaign table ({@link CampaignListView}); each is a property of a campaign. */
public enum CampaignColumn implements PropertyKey {
    DISPLAY_NAME(PropertyType.STRING),
    COLOR(PropertyType.COLOR),
    IS_ACTIVE(PropertyType.BOOLEAN),
    IS_LOADED(PropertyType.BOOLEAN);

    private final PropertyType type;

    CampaignColumn(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }

    /** @return the column header, looked up by the column name */
    public Message2 title() {
        return new Message2(name());
    }
}
