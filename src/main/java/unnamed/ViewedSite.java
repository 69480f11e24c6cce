package unnamed;

/** The site (campaign) a view shows, as the screenshot editor names its files after it. */
public class ViewedSite {
	private final Campaign campaign;

	public ViewedSite(Campaign campaign) {
		this.campaign = campaign;
	}

	/** The site's name; empty when the view shows none. */
	public String getId() {
		// A missing campaign and a campaign with no name both give the empty string.
		return campaign == null || campaign.getName() == null ? "" : campaign.getName();
	}
}
