package unnamed;

/**
 * Calibrates the page (plan image) of an item list: the page's two corner pairs (image pixel and plan point) fix its
 * transform from image to plan. It can calibrate when the list has a page with a file whose two pairs are set and
 * apart.
 */
public class Calibrator {
	private final ItemList2 list;

	public Calibrator(ItemList2 list) {
		this.list = list;
	}

	/**
	 * @param report whether the reason it cannot is logged
	 * @return whether the list's page can be calibrated
	 */
	public boolean canCalibrate(boolean report) {
		Page page = list.getPage();
		String reason = null;
		// Checks run in order and only the first failing reason is reported.
		if (page == null || !page.hasFile()) {
			reason = "it has no plan image";
		} else if (page.getRawVector1() == null || page.getRawVector2() == null || page.getRawPoint1() == null
				|| page.getRawPoint2() == null) {
			reason = "its two corners are not set";
		} else if (page.getRawVector1().epsilonEquals(page.getRawVector2(), 1e-6f)
				|| page.getRawPoint1().epsilonEquals(page.getRawPoint2(), 1e-6f)) {
			reason = "its two corners are the same";
		}
		if (reason != null && report) {
			Log.volumetrics.warn("The plan of " + list.getName() + " cannot be calibrated: " + reason);
		}
		return reason == null;
	}

	/** Sets the page's transform from its corners. @return whether the page is valid then */
	public boolean calibrate(Page page) {
		page.refreshTransforms();
		return page.isValid();
	}
}
