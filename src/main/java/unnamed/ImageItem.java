package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** An image file attached to a node; the image is read when it is first shown. */
public class ImageItem extends MediaItem {

	private BufferedImage image;

	public ImageItem(Path location) {
		super(location);
	}

	/** @return the image, or null when the file cannot be read as one */
	public BufferedImage getImage() {
		// A failed read leaves the image null, so every later call reads the file and logs the
		// error again.
		if (image == null) {
			try {
				image = ImageIO.read(getLocation().toFile());
			} catch (IOException e) {
				Log.error(e, "cannot read " + getLocation());
			}
		}
		return image;
	}
}
