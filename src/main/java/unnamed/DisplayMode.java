package unnamed;

/**
 * How a notification card shows in a list; the list sets the width the cards take.
 */
public enum DisplayMode {
	LIST, HOVER;

	/**
	 * One width per constant, shared across the program: setting it affects every list using that
	 * mode.
	 */
	private int width = 300;

	public int getWidth() { return width; }

	public void setWidth(int width) { this.width = width; }
}
