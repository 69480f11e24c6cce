package unnamed;

/** The properties that a group of campaigns shows. */
public enum CampaignProperty implements PropertyKey {
    NUM_CAMPAIGNS,
    CAMPAIGN_LIST;

    @Override
    public <T> T getAttribute(Class<T> type) {
        return type.isInstance(this) ? type.cast(this) : null;
    }
}
