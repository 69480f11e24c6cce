package unnamed;

/** The document options of a campaign that the panorama view reads, such as whether its image layer may be shown. */
public class CampaignOptions {

	private final Campaign owner;
	/**
	 * The image layer is not allowed until it is set.
	 */
	private boolean imageLayerAllowed;

	public CampaignOptions(Campaign owner) {
		this.owner = owner;
	}

	/** The campaign the options belong to. */
	public Campaign getOwner() {
		return owner;
	}

	public boolean isImageLayerAllowed() {
		return imageLayerAllowed;
	}

	public void setImageLayerAllowed(boolean imageLayerAllowed) {
		this.imageLayerAllowed = imageLayerAllowed;
	}
}
