package g;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;

/** A separator bar between the buttons of an overlay panel. */
public class Separator extends ControlItem {
	protected Paint fill = Color.GRAY;

	/**
	 * A new bar is 30 by 4; paint insets it by 2 at the sides and 1 at top and bottom, leaving a
	 * 26 by 2 stripe.
	 */
	public Separator() {
		bounds.setSize(30, 4);
	}

	@Override
	protected void paint(Graphics2D g) {
		g.setPaint(fill);
		g.fillRect(bounds.x + 2, bounds.y + 1, bounds.width - 4, bounds.height - 2);
	}
}
