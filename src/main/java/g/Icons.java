package g;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Loading of overlay icons, and the paints of buttons that follow a state. */
public final class Icons {
	private Icons() {
	}

	/**
	 * Loads the icon at path (a class path resource, else a file), scaled to size x size. A missing or unreadable
	 * image gives a transparent icon, so that the button still works.
	 *
	 * @param owner the overlay or view the icon is for
	 */
	public static Icon load(Path path, int size, Object owner) {
		BufferedImage image = null;
		String name = path.toString().replace('\\', '/');
		// Resource names use '/', and a leading slash starts from the class path root; the class
		// path is tried before the file system.
		URL url = Icons.class.getResource(name.startsWith("/") ? name : "/" + name);
		// A null resource is allowed in try-with-resources: nothing is closed and the image stays
		// null.
		try (InputStream in = url != null ? url.openStream() : Files.exists(path) ? Files.newInputStream(path) : null) {
			if (in != null)
				image = ImageIO.read(in);
		} catch (IOException e) {
			// A read error is treated like a missing file: the icon comes out transparent.
			image = null;
		}
		// A new ARGB image starts fully transparent, which is all a missing image yields.
		BufferedImage scaled = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		if (image != null) {
			Graphics2D g = scaled.createGraphics();
			// Scaled to exactly size by size; the image's aspect ratio is not kept.
			g.drawImage(image.getScaledInstance(size, size, Image.SCALE_SMOOTH), 0, 0, null);
			g.dispose();
		}
		return new Icon(scaled);
	}

	/** Sets the fill of a separator. */
	public static void fill(Separator separator, Color color) {
		separator.fill = color;
	}

	/** Sets the picture a button shows normally. */
	public static void setActive(IconButton button, Paint paint) {
		button.icon = paint;
		button.repaint();
	}

	/** Sets the picture a button shows while it is pressed. */
	public static void setInactive(IconButton button, Paint paint) {
		button.pressedIcon = paint;
		button.repaint();
	}

	/** A paint that is onPaint while the provider says true, else offPaint. */
	public static Paint toggleIcon(Paint offPaint, Paint onPaint, BooleanSupplier provider) {
		return new Toggle(offPaint, onPaint, provider);
	}

	/** Paints the picture into the rectangle: an icon is drawn as its image, any other paint fills it. */
	static void paint(Graphics2D g, Paint paint, Rectangle r) {
		// A toggle may hold another toggle; unwrapping until a plain paint is left lets an icon
		// inside a toggle still be drawn as an image.
		while (paint instanceof Toggle)
			paint = ((Toggle) paint).current();
		if (paint == null)
			return;
		if (paint instanceof Icon) {
			// An icon is drawn scaled to the rectangle, not tiled as its TexturePaint would be.
			g.drawImage(((Icon) paint).getImage(), r.x, r.y, r.width, r.height, null);
			return;
		}
		g.setPaint(paint);
		g.fill(r);
	}

	private static final class Toggle implements Paint {
		private final Paint offPaint;
		private final Paint onPaint;
		private final BooleanSupplier provider;

		Toggle(Paint offPaint, Paint onPaint, BooleanSupplier provider) {
			this.offPaint = offPaint;
			this.onPaint = onPaint;
			this.provider = provider;
		}

		Paint current() {
			// The provider is asked on every call, so the paint follows the state without being
			// set again.
			return provider.getAsBoolean() ? onPaint : offPaint;
		}

		@Override
		public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
				AffineTransform xform, RenderingHints hints) {
			// Used as a plain Paint, the state is read again for each context.
			return current().createContext(cm, deviceBounds, userBounds, xform, hints);
		}

		@Override
		public int getTransparency() {
			return current().getTransparency();
		}
	}
}
