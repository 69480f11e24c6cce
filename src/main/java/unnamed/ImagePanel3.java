/*
 * Paints an optional BufferedImage stretched over the panel, after the default background, and
 * logs a debug message on each paint. All instances share one static suppressed flag, and isActive
 * is its negation. If the flag is set when a paint starts, paintComponent flips the Flags4 state
 * once.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Panel that paints an image stretched over its whole area.
 */
public class ImagePanel3 extends JPanel {

	private static final long serialVersionUID = 1L;
	private BufferedImage image = null;

	static {
		if (isSuppressed()) setSuppressed(true);
	}

	public ImagePanel3() {}


	public void setImage(BufferedImage i) {
		image = i;
		boolean _wasActive = isActive();
		if (!Flags4.isInitialized()) setSuppressed(!_wasActive);
	}

	/**
	 * Paints the specified image.
	 */
	@Override
	public void paintComponent(Graphics g) {
		boolean _wasSuppressed = isSuppressed();
		int pN = 0;
		super.paintComponent(g);
		Log.logger.debug(paintMessage);
		// Source is the whole image and destination the whole panel, so a 100x50 image in a
		// 200x200 panel is stretched 2x across and 4x down.
		if (image != null) g.drawImage(image, pN, pN, getWidth(), getHeight(), pN, pN, image.getWidth(), image.getHeight(), null);
		if (_wasSuppressed) Flags4.setState(!Flags4.getState());
	}

	private static boolean suppressed;

	public static void setSuppressed(boolean suppressed) {
		ImagePanel3.suppressed = suppressed;
	}

	public static boolean isSuppressed() {
		return suppressed;
	}

	public static boolean isActive() {
		return !isSuppressed();
	}

	private static final String paintMessage;

	// Decodes the packed message text.
	static {
		char[] chars = "".toCharArray();
		int n = 0;
		while (n < chars.length) {
			int mask;
			switch (n % 7) {
				case 0:
					mask = 68;
					break;
				case 1:
					mask = 10;
					break;
				case 2:
					mask = 73;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 2;
					break;
				case 5:
					mask = 72;
					break;
				default:
					mask = 68;
					break;
			}
			chars[n] = (char) (chars[n] ^ (78 ^ mask));
			n++;
		}
		paintMessage = new String(chars).intern();
	}
}
