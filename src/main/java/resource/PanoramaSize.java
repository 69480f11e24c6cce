package resource;

/**
 * The sizes an exported panorama image can be made in: equirectangular, twice as wide as high.
 */
public enum PanoramaSize {
	_2K(2048),
	_8K(8192);

	/** The size used when none is chosen. */
	public static final PanoramaSize defaultDim = _2K;

	private final int width;

	PanoramaSize(final int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		// Integer halving: 2048 gives 1024 and 8192 gives 4096.
		return width / 2;
	}

	/** The name shown for the size, e.g. "8K (8192 x 4096)". */
	public String getDisplayName() {
		// substring(1) drops the underscore the constant needs, since a name can't start with a
		// digit: _8K shows as 8K.
		return name().substring(1) + " (" + getWidth() + " x " + getHeight() + ")";
	}

	/** As {@link #getDisplayName()}: the label the size combo shows. */
	public String getLabel() {
		return getDisplayName();
	}

	/** The names of all sizes, in the order of {@link #values()}. */
	public static String[] displayNames() {
		final PanoramaSize[] values = values();
		final String[] names = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			names[i] = values[i].getDisplayName();
		}
		return names;
	}
}
