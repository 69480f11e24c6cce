package unnamed;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Adjusts a {@link ValueSpinner} by dragging the mouse horizontally. When the cursor reaches an edge
 * of the surrounding area it is moved to the opposite edge, so the drag can go on.
 */
final  class EdgeWrapDragListener extends MouseAdapter implements MouseMotionListener {
	/**
	 * the width of the margin in which the cursor will wrap between edges
	 */
	private static final int EDGE_MARGIN = 30;
	/**
	 * the x position of the cursor during the last drag event
	 */
	private int lastX;
	/**
	 * the editor to drag inside of
	 */
	private final ValueSpinner editor;
	/**
	 * the component whose area a drag has to leave before the value changes
	 */
	private final JComponent target;
	/**
	 * utility instance for moving the cursor back around the loop
	 */
	private Robot robot;
	/**
	 * custom cursor to display during drag events
	 */
	private CursorSpec pressCursor;
	/**
	 * custom cursor shown when the mouse is dragging in the far right margin
	 */
	private CursorSpec rightEdgeCursor;
	/**
	 * custom cursor shown when the mouse is dragging in the far left margin
	 */
	private CursorSpec leftEdgeCursor;
	/**
	 * when set, drags change the value even inside the target's bounds
	 */
	@Deprecated
	/* package */ boolean dragActive;
	
	/**
	 * registered with the application context when a press starts
	 */
	/* package */ KeyMatcher pressAction = new FilterAdapter(this);
	/**
	 * placeholder cursor used until the cursor registry supplies the real ones
	 */
	private static final  CursorSpec emptyCursor;
	
	static {
		// decodes the length-prefixed, XOR-masked string table (two blocks with their own keys)
		final String[] t = new String[4];
		int n = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 9;
		int pos = -1;
		int key = 39;
		boolean secondBlock = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 18; break;
					case 1: mask = 29; break;
					case 2: mask = 32; break;
					case 3: mask = 18; break;
					case 4: mask = 98; break;
					case 5: mask = 68; break;
					default: mask = 20; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			t[n++] = new String(chars).intern();
			if ((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			length = data.length();
			chunkLength = 30;
			pos = -1;
			key = 72;
			secondBlock = true;
		}
		
		lookupKeys = t;
		emptyCursor = new CursorSpec(null, new Point(), "");
	}
	
	/* package */  EdgeWrapDragListener(ValueSpinner editor, JComponent target) {
		this.editor = editor;
		this.target = target;
		try {
			this.robot = new Robot();
		} catch (AWTException e1) {
			AppLog.volumetrics.error(lookupKeys[2]);
			AppLog.volumetrics.error(AppLog.stackTraceOf(e1));
			this.robot = null;
		}
		this.rightEdgeCursor = this.leftEdgeCursor = this.pressCursor = emptyCursor;
		AppContext3.findCurrent().ifPresent((ctx) -> {
			final CursorRegistry cp = ctx.getCursors();
			this.pressCursor = cp.findEntry(lookupKeys[3]);
			this.rightEdgeCursor = ctx.getCursors().findEntry(lookupKeys[0]);
			this.leftEdgeCursor = ctx.getCursors().findEntry(lookupKeys[1]);
		});
		if (this.target != null) {
			this.target.setCursor(pressCursor.getCursor());
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		final Component comp = AppContext3.current().getFrame().getFocusOwner();
		if (comp != editor.getEditor()) {
			editor.getEditor().requestFocus();
		}
		AppContext3.current().getFrame().getGlassPane().setVisible(true);
		final Rectangle screenBounds = getEditorBounds();
		lastX = e.getXOnScreen() - screenBounds.x;
		applyCursor(pressCursor);
		AppContext3.findCurrent().ifPresent((context) -> {
			context.addKeyMatcher(pressAction);
		});
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		final int[] flags = ControlFlags.state();
		final Component c = AppContext3.current().getFrame().getFocusOwner();
		if (c != editor.getEditor()) {
			return;
		}
		final Rectangle screenBounds = getEditorBounds();
		final Rectangle b = this.target.getBounds();
		b.setLocation(this.target.getLocationOnScreen());
		b.grow(5, 5);
		final Point loc = e.getLocationOnScreen();
		final int xOnScreen = loc.x - screenBounds.x;
		int dX = xOnScreen - lastX;
		lastX = xOnScreen;
		if (!dragActive && b.contains(loc)) {
			return;
		}
		scale: {
			if (e.isShiftDown()) {
				editor.applyScaledValue(dX*10.0);
				if (flags == null) {
					break scale;
				}
			}
			if (!e.isControlDown()) {
				editor.applyScaledValue(dX);
				if (flags != null) editor.applyScaledValue(dX/10.0);
			} else {
				editor.applyScaledValue(dX/10.0);
			}
		}
		final int rightEdge = Math.max(screenBounds.width-EDGE_MARGIN, (int)b.getMaxX());
		final int leftEdge = Math.min(EDGE_MARGIN, (int)b.getMinX());
		if (lastX > rightEdge && dX > 0) {
			robot.mouseMove(screenBounds.x + leftEdge, e.getYOnScreen());
			lastX = leftEdge;
			applyCursor(pressCursor);
			if (flags == null) {
				super.mouseDragged(e);
				return;
			}
		}
		if (lastX < leftEdge && dX < 0) {
			robot.mouseMove(screenBounds.x + rightEdge, e.getYOnScreen());
			lastX = rightEdge;
			if (flags == null) {
				super.mouseDragged(e);
				return;
			}
		}
		if (lastX > rightEdge - leftEdge && dX > 0) {
			applyCursor(rightEdgeCursor);
			if (flags == null) {
				super.mouseDragged(e);
				return;
			}
		}
		if (lastX < leftEdge*2.0 && dX < 0) {
			applyCursor(leftEdgeCursor);
			if (flags == null) {
				super.mouseDragged(e);
				return;
			}
		}
		if (dX != 0) {
			applyCursor(pressCursor);
		}
		super.mouseDragged(e);
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		AppContext3.current().getFrame().getGlassPane().setVisible(false);
		dragActive = false;
		applyCursor(null);
		this.editor.getParent().dispatchEvent(e);
	}
	
	/**
	 * @return the bounds of the editor's surrounding panel at its screen position, or else the bounds
	 * of the screen that shows the target component
	 */
	/* package */ Rectangle getEditorBounds() {
		Container c = findEditorContainer();
		if (c == null || c.getParent() == null) {
			Window w = SwingUtilities.getWindowAncestor(target);
			if (w == null) {
				return null;
			}
			return w.getGraphicsConfiguration().getDevice().
				getDefaultConfiguration().getBounds();
		}
		Rectangle b;
		b = c.getParent().getParent().getBounds();
		b.setLocation(c.getLocationOnScreen());
		return b;
	}
	
	/**
	 * @return the component that should have its cursor set by this object
	 */
	/* package */ Container findEditorContainer() {
		final int[] flags = ControlFlags.state();
		Container c = editor.getParent();
		if (flags != null) {
			c = c.getParent();
		}
		for (; ;c = c.getParent()) {
			if (c == null || c instanceof BasePanel) {
				return c;
			}
		}
	}
	
	/**
	 * Sets or clears the class-defined cursor on the editor's container and the glass pane
	 */
	private void applyCursor(CursorSpec spec) {
		Container c = findEditorContainer();
		Component gl = AppContext3.current().getFrame().getGlassPane();
		Cursor cursor = spec != null ? spec.getCursor() : null;
		if (c != null) {
			c.setCursor(cursor);
		}
		if (gl != null) {
			gl.setCursor(cursor);
		}
	}
	
	private static final String[] lookupKeys;
}
