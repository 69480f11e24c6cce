package resource;

import java.awt.Rectangle;

/** The part of a large image that one tile of it shows, in the image's pixels. */
public class TileBounds extends Rectangle {
	/**
	 * Rectangle is Serializable; a fixed id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	public TileBounds(final int x, final int y, final int width, final int height) {
		super(x, y, width, height);
	}
}
