package unnamed;

import java.util.List;

/** The oval tool of the image-editing palette (see {@link PaletteTool}). */
public class OvalTool extends PaletteTool {
	public OvalTool(int size, List<ButtonFactory> list) {
		super("oval", size, list);
	}
}
