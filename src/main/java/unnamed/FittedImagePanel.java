package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A panel that shows an image fitted into it (scaled down, never up, and centred); {@link #getViewTransform()} maps
 * image coordinates onto the panel.
 */
public class FittedImagePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	protected final BufferedImage image;

	public FittedImagePanel(BufferedImage image, String title) {
		this.image = image;
		setName(title);
		setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
	}

	/** The image-to-panel transform for the panel's present size. */
	public AffineTransform getViewTransform() {
		// The area inside the insets, at least 1 so that a panel not yet laid out still gives a
		// positive scale.
		int w = Math.max(1, getWidth() - getInsets().left - getInsets().right);
		int h = Math.max(1, getHeight() - getInsets().top - getInsets().bottom);
		// The scale is capped at 1, so small images keep their size. An 800x600 image in a 400x400
		// area gets 0.5 and is drawn 400x300.
		double scale = Math.min(1.0, Math.min((double) w / image.getWidth(), (double) h / image.getHeight()));
		AffineTransform t = new AffineTransform();
		// Centres the scaled image; in that example it moves down by (400 - 300) / 2 = 50.
		t.translate(getInsets().left + (w - image.getWidth() * scale) / 2, getInsets().top + (h - image.getHeight() * scale) / 2);
		t.scale(scale, scale);
		return t;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// A copy of the graphics keeps the hint from spreading to other painting; the copy is
		// disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(image, getViewTransform(), null);
		paintOverlay(g2, getViewTransform());
		g2.dispose();
	}

	/** Draws over the image (what a subclass adds). */
	protected void paintOverlay(Graphics2D g, AffineTransform toView) {
	}
}
