/*
 * Base for images with a fixed width, height and color space that are rendered by first building
 * an OpenCV matrix in toMat, which subclasses fill in. toBufferedImage and toImageComponent both
 * go through toMat, so they fail in the same way when OpenCV is unavailable. The static factories
 * build RGB images filled with one color or given two colors.
 */
package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;

import geom.Attribute;
import org.jogamp.java3d.ImageComponent2D;
import org.opencv.core.Mat;

public abstract class ImageBase {
	protected final int width, height;
	final ColorSpace colorSpace;
	public final static Attribute defaultColor= Attribute.of(Color.BLUE);
	private final static String unsupportedMessage= "";

	/**
	 * Uses the RGB color space.
	 * @param width of image
	 * @param height of image
	 */
	protected ImageBase(int width, int height) {
		this(width, height, ColorSpace.RGB);
	}

	protected ImageBase(int width, int height, ColorSpace space) {
		this.width= width;
		this.height= height;
		colorSpace= space;
	}

	public final ImageComponent2D toImageComponent() {
		return ImageWriter.toImageComponent(toBufferedImage());
	}

	public final BufferedImage toBufferedImage() {
		return Actions.MatConverter.toBufferedImage(toMat());
	}

	public Mat toMat() {
		if (!ImageWriter.isOpenCvAvailable()) {
			throw new UnsupportedOperationException(unsupportedMessage);
		}
		// Mat takes rows before columns, so height comes first; the pixel type comes from the
		// color space.
		return new Mat(height, width, colorSpace.cvType);
	}

	public static ColoredImage create(int width, int height) {
		return createFilled(width, height, defaultColor);
	}

	public static ColoredImage createFilled(int width, int height, Attribute color) {
		return new ColoredImage(width, height, ColorSpace.RGB, color);
	}

	public static TwoColorImage createPair(int width, int height, Attribute first, Attribute second) {
		return new TwoColorImage(width, height, ColorSpace.RGB, first, second);
	}

	public ColoredImage withColor(Attribute color) {
		return new ColoredImage(this, color);
	}
}
