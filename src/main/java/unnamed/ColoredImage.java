package unnamed;

import org.opencv.core.Mat;
import org.opencv.core.Scalar;

import geom.Attribute;

/**
 * An image that is filled with a single color when turned into
 * an OpenCV image.
 */
public class ColoredImage extends ImageBase {
	private final Attribute color;

	ColoredImage(ImageBase source, Attribute color) {
		this(source.width, source.height, source.colorSpace, color);
	}

	ColoredImage(int width, int height, ColorSpace space, Attribute color) {
		super(width, height, space);
		this.color= color;
	}

	public TwoColorImage pairWith(Attribute color1) {
		return new TwoColorImage(this, color, color1);
	}

	@Override public Mat toMat() {
		final Mat image= super.toMat();
		image.setTo(
				new Scalar(
						color.red(),
						color.green(),
						color.blue()));
		return image;
	}
}
