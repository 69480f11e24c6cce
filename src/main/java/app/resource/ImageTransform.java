package app.resource;

import java.awt.image.BufferedImage;

/** A change that an {@link ImageRequest} asks to be made to its image once it is loaded, such as a crop. */
public interface ImageTransform {

	/** The changed image. */
	BufferedImage apply(BufferedImage image);
}
