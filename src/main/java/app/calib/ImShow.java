package app.calib;

import java.awt.image.BufferedImage;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/** Converts images between Java's {@link BufferedImage} and OpenCV's {@link Mat}, pixel for pixel. */
final class ImShow {

	private ImShow() {
	}

	/** {@code image} as an 8-bit BGR matrix, or BGRA where the image has alpha. */
	static Mat toMat(final BufferedImage image) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		final boolean alpha = image.getColorModel().hasAlpha();
		final int channels = alpha ? 4 : 3;
		// getRGB gives one ARGB int per pixel in the default RGB colour model, whatever the
		// image's own type.
		final int[] rgb = image.getRGB(0, 0, width, height, null, 0, width);
		final byte[] data = new byte[width * height * channels];
		for (int i = 0, p = 0; i < rgb.length; i++) {
			final int c = rgb[i];
			// The lowest byte is blue, so writing from the low byte up gives OpenCV's BGR order.
			// The unsigned shift reads alpha.
			data[p++] = (byte) c;
			data[p++] = (byte) (c >> 8);
			data[p++] = (byte) (c >> 16);
			if (alpha) {
				data[p++] = (byte) (c >>> 24);
			}
		}
		final Mat mat = new Mat(height, width, alpha ? CvType.CV_8UC4 : CvType.CV_8UC3);
		mat.put(0, 0, data);
		return mat;
	}

	/**
	 * {@code mat} as an image: one channel as grey, three (BGR) as RGB, four (BGRA) as ARGB. Matrices of more than
	 * 8 bits are stretched to 0..255 first.
	 */
	static BufferedImage toBufferedImage(final Mat mat) {
		Mat bytes = mat;
		if (mat.depth() != CvType.CV_8U) {
			bytes = new Mat();
			// NORM_MINMAX maps the matrix's minimum to 0 and its maximum to 255.
			Core.normalize(mat, bytes, 0, 255, Core.NORM_MINMAX, CvType.CV_8U);
		}
		final int width = bytes.width();
		final int height = bytes.height();
		final int channels = bytes.channels();
		final byte[] data = new byte[width * height * channels];
		bytes.get(0, 0, data);
		final BufferedImage image = new BufferedImage(width, height, channels == 1 ? BufferedImage.TYPE_BYTE_GRAY
				: channels == 4 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		if (channels == 1) {
			// The grey bytes go straight into the raster with no packing.
			image.getRaster().setDataElements(0, 0, width, height, data);
			return image;
		}
		final int[] rgb = new int[width * height];
		for (int i = 0; i < rgb.length; i++) {
			final int p = i * channels;
			// Without a fourth channel every pixel is made opaque.
			final int a = channels == 4 ? data[p + 3] & 0xFF : 0xFF;
			rgb[i] = a << 24 | (data[p + 2] & 0xFF) << 16 | (data[p + 1] & 0xFF) << 8 | data[p] & 0xFF;
		}
		image.setRGB(0, 0, width, height, rgb, 0, width);
		return image;
	}
}
