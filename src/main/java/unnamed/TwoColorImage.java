package unnamed;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;

import geom.Attribute;

/**
 * An image whose left half is filled with one colour and right half with another when turned into
 * an OpenCV image.
 */
public class TwoColorImage extends ImageBase {
	private final Attribute first;
	private final Attribute second;

	TwoColorImage(ImageBase source, Attribute first, Attribute second) {
		// Only the size and colour space of the source are taken.
		this(source.width, source.height, source.colorSpace, first, second);
	}

	TwoColorImage(int width, int height, ColorSpace space, Attribute first, Attribute second) {
		super(width, height, space);
		this.first = first;
		this.second = second;
	}

	@Override public Mat toMat() {
		final Mat image = super.toMat();
		// With an odd width the right colour gets the extra column: width 5 gives 2 columns left
		// and 3 right.
		final int half = width / 2;
		image.submat(new Rect(0, 0, half, height)).setTo(new Scalar(first.red(), first.green(), first.blue()));
		// Runs from half to the edge, so the two halves together cover the whole width with no
		// gap.
		image.submat(new Rect(half, 0, width - half, height)).setTo(new Scalar(second.red(), second.green(), second.blue()));
		return image;
	}
}
