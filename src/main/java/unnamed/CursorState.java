package unnamed;

import geom.DoublePoint3;

/** Where the 3D cursor is and whether it is shown; the 3D view draws a position marker there. */
public class CursorState {

	/** The program's cursor. */
	public static final CursorState current = new CursorState();

	/**
	 * Starts hidden. setPosition keeps the given point itself, so changing that point later moves
	 * the cursor too.
	 */
	private DoublePoint3 position = new DoublePoint3();
	private boolean visible;

	public DoublePoint3 getPosition() {
		return position;
	}

	public void setPosition(DoublePoint3 position) {
		this.position = position;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
