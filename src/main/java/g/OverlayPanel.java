package g;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import unnamed.Candidate2;
import unnamed.CaptureSource;
import unnamed.Measure2;
import unnamed.MouseEventKind;
import unnamed.Renderer;

/**
 * An overlay panel painted over a view ({@link CaptureSource}): a column of items (buttons, separators, nested
 * panels) on a rounded background. A panel that is no item of another one paints itself as one of the view's
 * renderers and takes the view's mouse presses and releases that hit it.
 */
public class OverlayPanel extends ControlItem implements Renderer {
	protected final CaptureSource owner;
	/** background paint */
	protected Paint backgroundPaint = Color.LIGHT_GRAY;
	/** paint of a pressed item's frame */
	protected Paint highlightPaint = Color.WHITE;
	/** border paint */
	protected Paint borderPaint = Color.GRAY;
	/** gap around and between the items, in pixels */
	protected int gap = 2;
	protected final List<ControlItem> items = new ArrayList<>();
	private boolean expanded = true;

	public OverlayPanel(CaptureSource owner) {
		this.owner = owner;
		// A panel without an owner can only be an item of another panel: it has no view to
		// register with.
		if (owner == null)
			return;
		owner.getRenderers().addRenderer(this);
		// Listens on the owner's view component when there is one, else on the owner itself.
		Component view = owner.view != null ? owner.view : owner;
		view.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) { dispatch(e); }

			@Override
			public void mouseReleased(MouseEvent e) { dispatch(e); }
		});
	}

	private void dispatch(MouseEvent e) {
		MouseEventKind kind = MouseEventKind.of(e);
		// Only a top-level, shown panel takes the view's events and passes them down to its items,
		// so each event is handled once.
		if (kind == null || parent != null || !shouldPaint(owner))
			return;
		// Every release first clears all pressed states, even when the mouse was let go outside
		// the panel, so no button stays pressed.
		if (kind == MouseEventKind.EVT_TYPE_MOUSE_RELEASED)
			release(this);
		// Only a used event is consumed; presses that miss the panel stay with the view.
		if (contains(e.getX(), e.getY()) && handle(kind, Candidate2.of(owner, e, e.getX(), e.getY())))
			e.consume();
		repaint();
	}

	private static void release(OverlayPanel panel) {
		for (ControlItem item : panel.items) {
			if (item instanceof IconButton)
				((IconButton) item).pressed = false;
			else if (item instanceof OverlayPanel)
				release((OverlayPanel) item);
		}
	}

	public CaptureSource getCaptureSource() { return owner; }

	public void add(ControlItem item) {
		// From now on the item repaints through this panel.
		item.parent = this;
		items.add(item);
		repaint();
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		repaint();
	}

	public boolean isExpanded() { return expanded; }

	@Override
	public boolean isVisible() { return expanded && enabled; }

	/** Whether presses on the panel's background (no item hit) are taken, rather than left to the view. */
	protected boolean isInteractive() { return true; }

	/** The mouse events the panel itself answers ({@link MouseEventKind} bits). */
	protected int getEventMask() {
		return MouseEventKind.EVT_TYPE_MOUSE_PRESSED.combine(new MouseEventKind[] { MouseEventKind.EVT_TYPE_MOUSE_RELEASED });
	}

	@Override
	public int getWidth() {
		int width = 0;
		for (ControlItem item : items)
			if (item.isVisible())
				width = Math.max(width, item.getWidth());
		// The widest visible item plus a gap on each side, e.g. items 30 and 24 wide with gap 2
		// give 34.
		return width + 2 * gap;
	}

	@Override
	public int getHeight() {
		// A gap above each visible item and one below the last, e.g. two 30-pixel items with gap 2
		// give 66.
		int height = gap;
		for (ControlItem item : items)
			if (item.isVisible())
				height += item.getHeight() + gap;
		return height;
	}

	/** The outline of the panel in a view of the given size. */
	public RectangularShape getShape(Dimension view) {
		// Always placed at (5, 5) with the panel's own size; the view's size is not used.
		return new RoundRectangle2D.Double(5, 5, getWidth(), getHeight(), 10.0, 10.0);
	}

	@Override
	protected void setLocation(int x, int y) {
		// Bounds are recomputed from the items at each layout, so added or hidden items show at
		// the next paint.
		bounds.setBounds(x, y, getWidth(), getHeight());
		int top = y + gap;
		for (ControlItem item : items) {
			if (!item.isVisible())
				continue;
			item.setLocation(x + gap, top);
			top += item.getHeight() + gap;
		}
	}

	@Override
	protected void paint(Graphics2D g) {
		g.setPaint(backgroundPaint);
		g.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 10, 10);
		g.setPaint(borderPaint);
		g.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 10, 10);
		for (ControlItem item : items) {
			if (!item.isVisible())
				continue;
			item.paint(g);
			if (item instanceof IconButton && ((IconButton) item).pressed) {
				g.setPaint(highlightPaint);
				// One pixel less, so the frame stays inside the item's bounds.
				g.drawRect(item.bounds.x, item.bounds.y, item.bounds.width - 1, item.bounds.height - 1);
			}
		}
	}

	@Override
	protected boolean handle(MouseEventKind kind, Candidate2 event) {
		// The first item that contains the point gets the event, and its answer is final.
		for (ControlItem item : items)
			if (item.contains(event.x, event.y))
				return item.handle(kind, event);
		// A press on the background is taken when the panel is interactive, so it is consumed and
		// does not reach the view.
		return isInteractive() && kind.in(getEventMask());
	}

	@Override
	protected void repaint() {
		if (parent != null)
			parent.repaint();
		else if (owner != null)
			owner.repaint();
	}

	@Override
	public boolean paint(Graphics2D g2, Measure2 renderer, CaptureSource capture) {
		RectangularShape shape = getShape(capture.getSize());
		// Laid out before every paint, so the bounds used for mouse hits are those of the last
		// paint.
		setLocation((int) shape.getX(), (int) shape.getY());
		paint(g2);
		return true;
	}

	@Override
	public boolean shouldPaint(CaptureSource capture) {
		// Only a top-level panel paints as a renderer; a nested one is painted by its parent.
		return parent == null && isVisible() && !items.isEmpty();
	}
}
