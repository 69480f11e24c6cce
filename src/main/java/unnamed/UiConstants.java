package unnamed;

/** Sizes of the user interface that depend on the input device. */
public final class UiConstants {
	/** The font size of list and tree cells on a touch screen: large enough to hit a row with a finger. */
	public static final float TOUCH_FONT_SIZE = 25f;

	/**
	 * Holds constants only; it is never instantiated.
	 */
	private UiConstants() {
	}
}
