package unnamed;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Shared helpers of the program's actions: the state the current action works on, and the
 * conversion of OpenCV images to Swing images.
 */
public class Actions {

	/**
	 * Volatile, so a state set on one thread is seen by the others.
	 */
	private static volatile Object current;

	private Actions() {
	}

	/** @return the state the current action works on, or null when no action runs */
	public static Object getCurrent() {
		return current;
	}

	public static void setCurrent(Object state) {
		current = state;
	}

	/** Turns 8-bit OpenCV images (grey, RGB or RGBA: the channel order of {@link ColorSpace}) into buffered images. */
	public static class MatConverter {

		private MatConverter() {
		}

		public static BufferedImage toBufferedImage(Mat mat) {
			int type;
			int matType = mat.type();
			// Only 8-bit images with 1, 3 or 4 channels are converted; any other type throws.
			if (matType == CvType.CV_8UC1) {
				type = BufferedImage.TYPE_BYTE_GRAY;
			} else if (matType == CvType.CV_8UC3) {
				type = BufferedImage.TYPE_3BYTE_BGR;
			} else if (matType == CvType.CV_8UC4) {
				type = BufferedImage.TYPE_4BYTE_ABGR;
			} else {
				throw new IllegalArgumentException("unsupported image type " + CvType.typeToString(matType));
			}
			BufferedImage image = new BufferedImage(mat.cols(), mat.rows(), type);
			// This is the image's own pixel array, so writing it fills the image in place.
			byte[] target = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
			// Copies every pixel from row 0, column 0: rows × columns × channels bytes.
			mat.get(0, 0, target);
			if (type == BufferedImage.TYPE_4BYTE_ABGR) {
				// the mat keeps R, G, B, A; the image wants A, B, G, R
				for (int i = 0; i < target.length; i += 4) {
					// For example, the bytes 10, 20, 30, 255 (R, G, B, A) become 255, 30, 20, 10.
					byte r = target[i], g = target[i + 1];
					target[i] = target[i + 3];
					target[i + 1] = target[i + 2];
					target[i + 2] = g;
					target[i + 3] = r;
				}
			} else if (type == BufferedImage.TYPE_3BYTE_BGR) {
				// the mat keeps R, G, B; the image wants B, G, R
				for (int i = 0; i < target.length; i += 3) {
					byte r = target[i];
					target[i] = target[i + 2];
					target[i + 2] = r;
				}
			}
			return image;
		}
	}
}
