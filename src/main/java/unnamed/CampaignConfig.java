package unnamed;

/**
 * A context that holds the list of campaigns (its {@code CampaignProperty.CAMPAIGN_LIST} value) and knows
 * which of them are loaded; the campaign table ({@link CampaignListView}) shows its list with a
 * "loaded" column.
 */
public interface CampaignConfig extends EvalContext {
}
