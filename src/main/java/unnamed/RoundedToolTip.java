package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JToolTip;

/**
 * A custom-painted tool tip to round off the corners,
 * and paint the background light blue
 * 
 */
public class RoundedToolTip extends JToolTip
{

	private static final String fontName;

	/**
	 * Constructs a new RoundedToolTip
	 * by making it non-opaque (see-through)
	 */
	public RoundedToolTip()
	{
		super();
		this.setOpaque(false);
	}

	@Override
	public void paintComponent(final Graphics g)
	{
		final int strokeWidth = 2;
		final int offset = 4;
		final Container c = this.getParent();
		if (c != null) {
			if (c instanceof JComponent) {
				final JComponent jc = (JComponent) c;
				if (jc.isOpaque()) {
					jc.setOpaque(false);
				}
			}
		}

		final RoundRectangle2D.Float roundedRect = new RoundRectangle2D.Float(offset, offset, this
				.getWidth() - 1 - offset * 2, this.getHeight() - 1 - offset * 2, 15, 15);
		final Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(new Color(102, 162, 214)); // Give the tool tip a light blue background
		g2.fill(roundedRect);
		g2.setColor(new Color(0, 0, 0)); // Outline the tool tip region with a black border
		g2.setStroke(new BasicStroke(strokeWidth));
		g2.draw(roundedRect);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		final String tipText = this.getComponent().getToolTipText(); // Get the tooltip message
		if (tipText != null) {
			final int miliFloats = g2.getFontMetrics().getAscent(); // Get the ascent of the font
			g2.setColor(new Color(255, 255, 255));
			g2.setFont(new Font(fontName, // Set the text font
					Font.BOLD, // Embolden the text
					12)); // Set the font size to 12
			final int left = 10 + 3; // Create a left offset for the text
			g2.drawString(tipText, left, (this.getHeight() + miliFloats) / 2); // Center the text vertically
		}
	}

	@Override
	public Dimension getPreferredSize()
	{
		final Dimension size = super.getPreferredSize();
		final int widthFloats = 40 + 10;
		final int heightFloats = 15 + 5;
		return new Dimension((int) size.getWidth() + widthFloats, (int) size.getHeight()
				+ heightFloats);
	}

	static {
		final char[] ndx = "".toCharArray();

		int p = 0;
		while (p < ndx.length) {
			final int km = p % 7;
			ndx[p] ^= (char) (108 ^ (km == 0 ? 110
					: km == 1 ? 61 : km == 2 ? 78 : km == 3 ? 97
							: km == 4 ? 30 : km == 5 ? 5 : 115));
			++p;
		}
		fontName = new String(ndx).intern();
	}

}
