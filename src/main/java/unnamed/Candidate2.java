package unnamed;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * A mouse event of a view, queued by {@link PickDispatcher#enqueueEvent} and handed back to its
 * view ({@link #handler}) after moves, drags and wheel turns in a row are merged into one.
 */
public class Candidate2 {

	/** the view that receives the event */
	public CaptureSource handler;
	/** the view the event happened in, if it is another one than the handler */
	public CaptureSource view;
	public MouseAction action;
	/** the AWT event this one was made from */
	public MouseEvent source;
	/** the scene object the event is aimed at, when known */
	public SceneObject target;

	public int x, y;
	public int mouseX, mouseY;
	/** where the button went down, and the move since then */
	public int pressX, pressY, dx, dy;
	public int wheelRotation;
	public boolean modifierDown;

	private boolean handled;

	public Candidate2(CaptureSource handler, MouseAction action, int x, int y) {
		this.handler = handler;
		// The view starts as the handler and differs only when set afterwards.
		this.view = handler;
		this.action = action;
		// The press point starts at the event point, so dx and dy start at zero.
		this.x = this.mouseX = this.pressX = x;
		this.y = this.mouseY = this.pressY = y;
	}

	/** Makes the queued form of an AWT mouse event of a view; pressX/pressY give the last press. */
	public static Candidate2 of(CaptureSource handler, MouseEvent e, int pressX, int pressY) {
		Candidate2 c = new Candidate2(handler, MouseAction.of(e.getID()), e.getX(), e.getY());
		c.source = e;
		c.pressX = pressX;
		c.pressY = pressY;
		// The move is measured from the last press: a press at (10, 20) and an event at (15, 18)
		// give dx 5 and dy -2.
		c.dx = e.getX() - pressX;
		c.dy = e.getY() - pressY;
		// Only Shift, Ctrl, Alt and Meta count here; held mouse buttons do not.
		c.modifierDown = (e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK
				| InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0;
		// For any other event the wheel rotation stays 0.
		if (e instanceof MouseWheelEvent wheel)
			c.wheelRotation = wheel.getWheelRotation();
		return c;
	}

	/** Marks the event as handled; @return true, so a handler can return it */
	public boolean consume() {
		handled = true;
		return true;
	}

	public boolean isConsumed() {
		return handled;
	}

	/**
	 * This reads the same flag as isConsumed.
	 */
	public boolean isHandled() {
		return handled;
	}

	/** @return whether a filter waiting for drags (or for anything but drags) takes this event */
	public boolean matches(boolean dragActive) {
		return dragActive == (action == MouseAction.MOUSE_DRAGGED);
	}

	/** @return whether the event belongs to a view */
	public boolean isValid() {
		return handler != null && action != null;
	}

	/** @return whether no button is held: the pointer only hovers */
	public boolean isPaused() {
		return action == MouseAction.MOUSE_MOVED;
	}

	/** @return whether the button was let go */
	public boolean isFinished() {
		// Both a release and a click end the press.
		return action == MouseAction.MOUSE_RELEASED || action == MouseAction.MOUSE_CLICKED;
	}

	@Override
	public String toString() {
		// The move part is left out when dx and dy are both zero.
		return action + " (" + x + ", " + y + ")" + (dx != 0 || dy != 0 ? " moved " + dx + ", " + dy : "");
	}
}
