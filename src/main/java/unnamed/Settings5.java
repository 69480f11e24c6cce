package unnamed;

import java.awt.Color;

/** The options of the screenshot editor's annotations, kept while the program runs: line width, font size, colours. */
public class Settings5 {
	public int thickness = 3;
	public int fontSize = 24;
	public Color strokeColor = Color.RED;
	/**
	 * Alpha 0, so by default nothing is filled.
	 */
	public Color fillColor = new Color(0, 0, 0, 0);
}
