package g;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.function.Consumer;

import unnamed.Candidate2;
import unnamed.Message2;
import unnamed.MouseEventKind;

/**
 * A button of an overlay panel: a picture (another one while pressed) on a background, with a tool tip. Its
 * handler runs when the button is released over it (or pressed, if it answers presses only).
 */
public class IconButton extends ControlItem {
	Paint icon;
	Paint pressedIcon;
	protected final Color background;
	protected Message2 tooltip;
	protected final int eventMask;
	protected Consumer<Candidate2> handler;
	protected boolean pressed;

	public IconButton(Icon icon, Icon pressedIcon, Color background, Message2 tooltip, MouseEventKind... kinds) {
		this.icon = icon;
		this.pressedIcon = pressedIcon;
		this.background = background;
		this.tooltip = tooltip;
		// All given kinds merge into one bit mask; with no kinds the mask is 0 and the button
		// takes no event.
		this.eventMask = kinds.length == 0 ? 0 : kinds[0].combine(kinds);
		// Square at the icon's larger side, e.g. a 24 by 16 icon gives 24; without an icon, 30
		// pixels.
		int size = icon != null ? Math.max(icon.getWidth(), icon.getHeight()) : 30;
		bounds.setSize(size, size);
	}

	/** A button of the given size whose pictures are set later ({@link Icons#setActive}). */
	public IconButton(int size, Message2 tooltip) {
		// With no pictures yet, paint shows only the background until setActive gives one.
		this(null, null, Color.DARK_GRAY, tooltip, MouseEventKind.EVT_TYPE_MOUSE_PRESSED, MouseEventKind.EVT_TYPE_MOUSE_RELEASED);
		bounds.setSize(size, size);
	}

	public void setHandler(Consumer<Candidate2> handler) {
		this.handler = handler;
	}

	public void setTooltip(Message2 tooltip) {
		this.tooltip = tooltip;
	}

	public Message2 getTooltip() {
		return tooltip;
	}

	@Override
	protected void paint(Graphics2D g) {
		if (background != null) {
			g.setColor(pressed ? background.darker() : background);
			g.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 6, 6);
		}
		Icons.paint(g, pressed && pressedIcon != null ? pressedIcon : icon, bounds);
	}

	@Override
	protected boolean handle(MouseEventKind kind, Candidate2 event) {
		if (!enabled || !kind.in(eventMask))
			return false;
		// Fires on release when the mask takes releases, else on any event in the mask, so a
		// press-only button fires on press.
		boolean fires = kind == MouseEventKind.EVT_TYPE_MOUSE_RELEASED
				|| !MouseEventKind.EVT_TYPE_MOUSE_RELEASED.in(eventMask);
		// Set only by a press; any other event in the mask clears it.
		pressed = kind == MouseEventKind.EVT_TYPE_MOUSE_PRESSED;
		if (fires)
			fire(event);
		repaint();
		return true;
	}

	protected void fire(Candidate2 event) {
		if (handler != null)
			handler.accept(event);
	}
}
