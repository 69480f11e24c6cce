package unnamed;

import java.awt.event.MouseEvent;

/** The mouse events an overlay item ({@code g.ControlItem}) can answer, as bits of an event mask. */
public enum MouseEventKind {
	EVT_TYPE_MOUSE_PRESSED(MouseEvent.MOUSE_PRESSED), EVT_TYPE_MOUSE_RELEASED(MouseEvent.MOUSE_RELEASED);

	private final int awtId;

	MouseEventKind(int awtId) {
		this.awtId = awtId;
	}

	public int bit() {
		// The bit comes from the ordinal: PRESSED is 1 and RELEASED is 2. Reordering or inserting
		// constants changes every stored mask.
		return 1 << ordinal();
	}

	/** The mask of this kind and the others. */
	public int combine(MouseEventKind[] others) {
		// With an empty array the mask holds only this kind's bit.
		int mask = bit();
		for (MouseEventKind kind : others)
			mask |= kind.bit();
		return mask;
	}

	public boolean in(int mask) {
		return (mask & bit()) != 0;
	}

	/** The kind of an AWT mouse event, or null if it is none of these. */
	public static MouseEventKind of(MouseEvent e) {
		// Clicks, moves, drags and wheel events match no kind and give null.
		for (MouseEventKind kind : values())
			if (kind.awtId == e.getID())
				return kind;
		return null;
	}
}
