/*
 * Sends a synthetic mouse-entered event to an anonymous capture-source view that carries the
 * listener, then checks the view's hovered flag and its cursor type.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/** Entering a view swaps its cursor to the hand and marks the view hovered. */
class CursorSwapHoverListenerTest {

    @Test
    void enteringTheViewShowsTheHandCursor() {
        CaptureSource view = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
        view.addMouseListener(new CursorSwapHoverListener(view));
        // dispatchEvent delivers the event to the listener on the calling thread, so the
        // assertions can follow without waiting.
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 2, 2, 0, false));

        assertTrue(view.hovered);
        assertEquals(Cursor.HAND_CURSOR, view.getCursor().getType());
    }
}
