package unnamed;

/**
 * A point of interest an {@link ImageDialog} captures an image for (the window that opens the dialog for a POI hands
 * it in): its name names the capture, and once the capture is saved the POI takes it.
 */
public interface PoiSource {

	/**
	 * The capture is named after the value returned here.
	 */
	String getName();

	/**
	 * Gives the POI the capture saved for it.
	 * @param replace whether the capture replaces the POI's image (else it is added)
	 * @param notify whether the POI's views are told
	 */
	void apply(boolean replace, boolean notify);
}
