package unnamed;

/** The document options of a campaign that the panorama view reads, such as whether its image layer may be shown. */
public class CampaignOptions {

	private boolean imageLayerAllowed;

	public boolean isImageLayerAllowed() {
		return imageLayerAllowed;
	}

	public void setImageLayerAllowed(boolean imageLayerAllowed) {
		this.imageLayerAllowed = imageLayerAllowed;
	}
}
