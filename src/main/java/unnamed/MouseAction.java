package unnamed;

import java.awt.event.MouseEvent;

/** What a queued mouse event ({@link Candidate2}) reports. */
public enum MouseAction {
	MOUSE_PRESSED, MOUSE_RELEASED, MOUSE_CLICKED, MOUSE_MOVED, MOUSE_DRAGGED, MOUSE_WHEEL_MOVED,
	MOUSE_ENTERED, MOUSE_EXITED;

	/** @return the action of an AWT mouse event's id */
	public static MouseAction of(int id) {
		// Any id not listed, MOUSE_MOVED included, gives MOUSE_MOVED.
		switch (id) {
		case MouseEvent.MOUSE_PRESSED: return MOUSE_PRESSED;
		case MouseEvent.MOUSE_RELEASED: return MOUSE_RELEASED;
		case MouseEvent.MOUSE_CLICKED: return MOUSE_CLICKED;
		case MouseEvent.MOUSE_DRAGGED: return MOUSE_DRAGGED;
		case MouseEvent.MOUSE_WHEEL: return MOUSE_WHEEL_MOVED;
		case MouseEvent.MOUSE_ENTERED: return MOUSE_ENTERED;
		case MouseEvent.MOUSE_EXITED: return MOUSE_EXITED;
		default: return MOUSE_MOVED;
		}
	}
}
