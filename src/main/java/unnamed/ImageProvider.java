package unnamed;

import geom.Matrix4;

/** Gives the images of a scan station: how they are placed, and which variant of an image request it serves. */
public interface ImageProvider {

	/** The image-to-world transform (or with inverse world-to-image), or null while it is unknown. */
	Matrix4 getTransform(boolean inverse);

	/** The request this provider serves in place of the one asked for. */
	ImageRequest adjust(ImageRequest request);
}
