package unnamed;

import geom.Point3;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * Picks the heading of a panorama in the preview of an {@link ImageDialog}: a click marks the image column under
 * the pointer and turns the capture's tilt angle to that column's share of a full turn.
 */
class ImagePickHandler extends MouseAdapter {
	private final ImageDialog owner;
	private final BufferedImage image;

	ImagePickHandler(ImageDialog owner, BufferedImage image) {
		this.owner = owner;
		this.image = image;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int width = Math.max(1, e.getComponent().getWidth());
		// Kept at least 1, so a component not yet laid out does not divide by zero.
		int height = Math.max(1, e.getComponent().getHeight());
		// Component pixels are mapped to image pixels and clamped to the image.
		double x = Math.max(0, Math.min(image.getWidth() - 1, (double) e.getX() * image.getWidth() / width));
		double y = Math.max(0, Math.min(image.getHeight() - 1, (double) e.getY() * image.getHeight() / height));
		// Example: in a 2000-pixel-wide image, column 500 gives π/2.
		owner.tiltAngle = 2 * Math.PI * x / image.getWidth();
		if (owner.overlay != null) {
			owner.overlay.setAnchor(new Point3((float) x, (float) y));
		}
		e.getComponent().repaint();
		owner.validateInputs();
	}
}
