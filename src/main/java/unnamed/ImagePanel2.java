package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/** A small see-through panel that shows an icon loaded from a URL, placed by its owner with the size and margin below. */
public class ImagePanel2 extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Size of the icon shown, in pixels (the loaded image's, 0 while there is none). */
	public int iconWidth;
	public int iconHeight;
	/** Gap between the icon and the owner's edges. */
	public int margin = 8;

	private URL image;
	/**
	 * Not serialized; it is rebuilt only by setImage.
	 */
	private transient Image loaded;

	public ImagePanel2(URL image) {
		setOpaque(false);
		setImage(image);
	}

	/** The URL of the icon shown, or null. */
	public URL getImage() {
		return image;
	}

	/** Shows the icon at the URL (none for null). */
	public void setImage(URL image) {
		this.image = image;
		if (image == null) {
			loaded = null;
			iconWidth = 0;
			iconHeight = 0;
		} else {
			ImageIcon icon = new ImageIcon(image);
			loaded = icon.getImage();
			// ImageIcon reports -1 for a picture it cannot load, so the size is clamped to 0.
			iconWidth = Math.max(icon.getIconWidth(), 0);
			iconHeight = Math.max(icon.getIconHeight(), 0);
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The picture is stretched to the panel's size, not drawn at iconWidth by iconHeight.
		if (loaded != null) g.drawImage(loaded, 0, 0, getWidth(), getHeight(), this);
	}
}
