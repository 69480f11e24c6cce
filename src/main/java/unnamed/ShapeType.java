package unnamed;

/** The kinds of annotation of the screenshot editor, and which of its options each uses. */
public enum ShapeType {
	/**
	 * The flags are thickness, font size, stroke colour and fill colour. Only TEXTS uses a font
	 * size, ARROWS has no fill, and NOTHING uses no option.
	 */
	ARROWS(true, false, true, false),
	RECTANGLES(true, false, true, true),
	CIRCLES(true, false, true, true),
	TEXTS(false, true, true, true),
	NOTHING(false, false, false, false);

	private final boolean thickness;
	private final boolean fontSize;
	private final boolean strokeColor;
	private final boolean fillColor;

	ShapeType(boolean thickness, boolean fontSize, boolean strokeColor, boolean fillColor) {
		this.thickness = thickness;
		this.fontSize = fontSize;
		this.strokeColor = strokeColor;
		this.fillColor = fillColor;
	}

	public boolean hasThickness() {
		return thickness;
	}

	public boolean hasFontSize() {
		return fontSize;
	}

	public boolean hasStrokeColor() {
		return strokeColor;
	}

	public boolean hasFillColor() {
		return fillColor;
	}

	/** Whether the kind has a menu of further options (none has yet: the menu bar stays hidden). */
	public boolean hasMenu() {
		return false;
	}
}
