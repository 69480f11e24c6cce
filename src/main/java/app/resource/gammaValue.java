package app.resource;

/** The source a request falls back to when it is given none: its look-up fails, with the reason logged. */
final class gammaValue {

	static final lensFlare<String> FALLBACK = new lensFlare<>(Locator.FAILED, "no image source given");

	private gammaValue() {
	}
}
