package unnamed;

import java.awt.Font;

/** How a menu entry's label is drawn. */
public enum EntryStyle {
	/**
	 * Each constant carries the java.awt.Font style its label is drawn with.
	 */
	DEFAULT(Font.PLAIN), BOLD(Font.BOLD), ITALIC(Font.ITALIC);

	private final int fontStyle;

	EntryStyle(int fontStyle) { this.fontStyle = fontStyle; }

	/** @return the AWT font style of the entry */
	public int getFontStyle() { return fontStyle; }
}
