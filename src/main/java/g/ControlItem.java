package g;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import unnamed.Candidate2;
import unnamed.MouseEventKind;

/** One item of an on-screen overlay ({@link OverlayPanel}): a button, a separator or a nested panel, laid out by its panel. */
public abstract class ControlItem {
	/**
	 * Set from the item's size and the location its panel gives it.
	 */
	protected final Rectangle bounds = new Rectangle();
	protected OverlayPanel parent;
	protected boolean enabled = true;

	public int getWidth() { return bounds.width; }

	public int getHeight() { return bounds.height; }

	/**
	 * Returns a copy, so callers cannot move the item by changing the result.
	 */
	public Rectangle getBounds() { return new Rectangle(bounds); }

	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	public boolean isEnabled() { return enabled; }

	/** Whether the item takes part in the layout and the painting of its panel. */
	public boolean isVisible() { return true; }

	/** Places the item at (x, y) of the view; a panel lays out its own items from there. */
	protected void setLocation(int x, int y) { bounds.setLocation(x, y); }

	/**
	 * A hidden item never contains a point, so its panel passes it no mouse events.
	 */
	public boolean contains(int x, int y) { return isVisible() && bounds.contains(x, y); }

	/** Paints the item into its bounds. */
	protected abstract void paint(Graphics2D g);

	/** Handles a mouse event at a point inside the item; returns whether it was used. */
	protected boolean handle(MouseEventKind kind, Candidate2 event) { return false; }

	/** Asks the view that shows the item to paint again. */
	protected void repaint() {
		// An item not yet added to a panel has no view; nothing is repainted.
		if (parent != null)
			parent.repaint();
	}
}
