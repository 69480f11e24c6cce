package unnamed;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** Builds compound icons. */
public final class IconFactory {

	private IconFactory() {
	}

	/** @return an icon that draws the first icon and the second one to its right */
	public static Icon pair(Icon left, Icon right) {
		return new Icon() {
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				if (left != null)
					left.paintIcon(c, g, x, y + (getIconHeight() - left.getIconHeight()) / 2);
				if (right != null)
					right.paintIcon(c, g, x + width(left), y + (getIconHeight() - right.getIconHeight()) / 2);
			}

			@Override
			public int getIconWidth() { return width(left) + width(right); }

			@Override
			public int getIconHeight() { return Math.max(height(left), height(right)); }
		};
	}

	/**
	 * Sizes are read on every call, so the pair follows icons whose size changes.
	 */
	private static int width(Icon i) { return i == null ? 0 : i.getIconWidth(); }

	private static int height(Icon i) { return i == null ? 0 : i.getIconHeight(); }
}
