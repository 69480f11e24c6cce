package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

/** Keyboard zoom: plus zooms the view in by one step, minus zooms it back out. */
class KeyboardZoomNavigationTest {

	private static void press(KeyboardZoomNavigation navigation, CaptureSource view, int keyCode) {
		navigation.dispatchKeyEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	void plusAndMinusKeysZoomInAndBackOut() {
		CaptureSource view = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
		KeyboardZoomNavigation navigation = new KeyboardZoomNavigation(view);
		double zoom = view.getCanvas().getZoom();
		press(navigation, view, KeyEvent.VK_PLUS);
		assertEquals(zoom * 1.05, view.getCanvas().getZoom(), 1e-9);
		press(navigation, view, KeyEvent.VK_MINUS);
		assertEquals(zoom, view.getCanvas().getZoom(), 1e-9);
	}
}
