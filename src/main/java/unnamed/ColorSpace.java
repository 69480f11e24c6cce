package unnamed;

import org.opencv.core.CvType;

/** Colour layout of an {@link ImageBase}, with the OpenCV matrix type it uses. */
public enum ColorSpace {
	/**
	 * Every layout uses 8-bit unsigned channels; the channel count follows the name.
	 */
	RGB(CvType.CV_8UC3),
	GRAY(CvType.CV_8UC1),
	RGBA(CvType.CV_8UC4);

	public final int cvType;

	ColorSpace(int cvType) { this.cvType = cvType; }
}
