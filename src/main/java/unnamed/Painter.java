package unnamed;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/** Paints under the image of an {@link ImagePanel}, with the panel's image-to-screen transform. */
public interface Painter {

	public void paint(Graphics2D g, AffineTransform transform);

}
