package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * A border with a component (usually a label) as its title: the inner border is drawn a half title height lower, and
 * the title component is drawn over its top edge, near the left.
 */
public class LabelBorder implements Border {

	private static final int OFFSET = 5;

	private final JComponent title;
	private final Container container;
	private final Border border;
	private final CellRendererPane rendererPane = new CellRendererPane();

	/**
	 * @param title     the component drawn as the title
	 * @param container the component the border is set on
	 * @param border    the border drawn around the content
	 */
	public LabelBorder(JComponent title, Container container, Border border) {
		this.title = title;
		this.container = container;
		this.border = border;
		// The renderer pane has to be in the container's hierarchy to paint the title without
		// adding the title component itself.
		container.add(rendererPane);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Dimension size = title.getPreferredSize();
		// The inner border starts at the title's middle, so the title straddles its top edge; a
		// 16-pixel title moves it down 8.
		int top = size.height / 2;
		border.paintBorder(c, g, x, y + top, width, height - top);
		// Clears the strip under the title, so the border line does not show through it.
		g.setColor(c.getBackground());
		g.fillRect(x + OFFSET, y, size.width, size.height);
		rendererPane.paintComponent(g, title, container, x + OFFSET, y, size.width, size.height);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		Insets insets = border.getBorderInsets(c);
		int titleHeight = title.getPreferredSize().height;
		// The top inset is the larger of the title height and half the title plus the inner top;
		// title 16, inner top 10 gives max(16, 18) = 18.
		return new Insets(Math.max(titleHeight, titleHeight / 2 + insets.top), insets.left, insets.bottom, insets.right);
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}
}
