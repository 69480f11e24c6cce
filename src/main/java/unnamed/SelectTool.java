package unnamed;

import java.util.List;

/** The select tool of the image-editing palette (see {@link PaletteTool}). */
public class SelectTool extends PaletteTool {
	public SelectTool(int size, List<ButtonFactory> list) {
		// Passes the fixed name "select", with the size and factories unchanged, to PaletteTool.
		super("select", size, list);
	}
}
