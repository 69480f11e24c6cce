package app.resource;

/** The source a request falls back to when it is given none: its look-up fails, with the reason logged. */
final class FallbackSource {

	/**
	 * One shared source; its key is the reason the failed look-up reports.
	 */
	static final ImageSource<String> FALLBACK = new ImageSource<>(Locator.FAILED, "no image source given");

	private FallbackSource() {
	}
}
