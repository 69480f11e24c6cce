package unnamed;

import java.util.List;

/** The pen tool of the image-editing palette (see {@link PaletteTool}). */
public class PenTool extends PaletteTool {
	/**
	 * Registers under the name "pen" with the palette's button size and list.
	 */
	public PenTool(int size, List<ButtonFactory> list) {
		super("pen", size, list);
	}
}
