package unnamed;

import java.awt.Color;

/** The look of a diagram: the colour its group is shown in. */
public class VisualStyle {

	/**
	 * Set only by the constructor; the style's colour never changes afterwards.
	 */
	private final Color color;

	public VisualStyle(Color color) {
		this.color = color;
	}

	public Color getColor() { return color; }
}
