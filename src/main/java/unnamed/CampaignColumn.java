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

    /**
     * @return the campaign's value the column names: its name, the colour of its model, whether it is the campaign
     *         in use, whether its point cloud has loaded; null for a context that is no campaign
     */
    @Override
    public Object getValue(Configurable context) {
        // Every column gives null for a context that is not a Campaign, including IS_LOADED, which
        // otherwise never gives null.
        if (!(context instanceof Campaign campaign)) {
            return null;
        }
        switch (this) {
            case DISPLAY_NAME:
                return campaign.getDisplayName();
            case COLOR:
                return campaign.getModel().getColor();
            case IS_ACTIVE:
                // Compared by identity: only the very object the session holds counts as active,
                // not an equal one.
                return campaign == Session.currentCampaign();
            default:
                // IS_LOADED falls to default. A campaign without a project document counts as not
                // loaded.
                ProjectDocument cloud = campaign.getProjectDocument();
                return cloud != null && cloud.isLoaded();
        }
    }

    /** @return the column header, looked up by the column name */
    public Message2 title() {
        // The header key is the constant's name, so renaming a constant changes which header is
        // looked up.
        return new Message2(name());
    }
}
