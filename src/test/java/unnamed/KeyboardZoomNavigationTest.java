package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

/** Keyboard zoom: plus zooms the view in by one step (the eye comes nearer to what it looks at), minus zooms it back out. */
class KeyboardZoomNavigationTest {

	/** A key stroke: the key pressed and released. */
	private static void press(KeyboardZoomNavigation navigation, CaptureSource view, int keyCode) {
		// Both press and release are sent, as a real key stroke would be.
		navigation.dispatchKeyEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		navigation.dispatchKeyEvent(new KeyEvent(view, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	void plusAndMinusKeysZoomInAndBackOut() {
		CaptureSource view = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
		KeyboardZoomNavigation navigation = new KeyboardZoomNavigation(view);
		AppearanceFactory canvas = view.getCanvas();
		double zoom = canvas.getZoom(), distance = canvas.getDistance();
		press(navigation, view, KeyEvent.VK_PLUS);
		// One step is a factor of 1.05: zoom 1.0 becomes 1.05, and a distance of 10 to the pivot
		// becomes about 9.524.
		assertEquals(zoom * 1.05, canvas.getZoom(), 1e-9);
		assertEquals(distance / 1.05, canvas.getCameraPosition(null).distance(canvas.getPivot()), 1e-9);
		press(navigation, view, KeyEvent.VK_MINUS);
		// Minus divides by the same factor, so one press of each returns to the start within 1e-9.
		assertEquals(zoom, canvas.getZoom(), 1e-9);
		assertEquals(distance, canvas.getCameraPosition(null).distance(canvas.getPivot()), 1e-9);
	}
}
