package unnamed;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** Scales images and writes them to files. */
public final class ImageUtil {
	private ImageUtil() {
	}

	/** The image scaled to width x height; hints: an {@link Image} scaling hint (SCALE_SMOOTH, ...). */
	public static BufferedImage scale(BufferedImage image, int width, int height, int hints) {
		// TYPE_CUSTOM cannot be passed to the BufferedImage constructor, so such images are scaled
		// into TYPE_INT_ARGB.
		BufferedImage result = new BufferedImage(width, height,
				image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType());
		Graphics2D g = result.createGraphics();
		g.drawImage(image.getScaledInstance(width, height, hints), 0, 0, null);
		g.dispose();
		return result;
	}

	/** Writes the image to the file in the format (JPEG drops the alpha channel, which it cannot keep). */
	public static void write(BufferedImage image, Path file, ImageFormat format) {
		BufferedImage out = image;
		// The copy is drawn onto TYPE_INT_RGB, whose pixels start black, so transparent parts
		// blend onto black.
		if (format == ImageFormat.JPG && image.getColorModel().hasAlpha()) {
			out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		try {
			// ImageIO.write answers false when no writer exists for the format name; that becomes
			// an exception, so a write never fails silently.
			if (!ImageIO.write(out, format.getFormatName(), file.toFile()))
				throw new IOException("no writer for " + format.getFormatName());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
