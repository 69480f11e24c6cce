package unnamed;

import java.util.List;

/** The stamp tool of the image-editing palette (see {@link PaletteTool}). */
public class StampTool extends PaletteTool {
	public StampTool(int size, List<ButtonFactory> list) {
		// Passes the name "stamp" to PaletteTool with the size and button list unchanged.
		super("stamp", size, list);
	}
}
