package unnamed;

import java.util.List;

/** The zoom-in tool of the image-editing palette (see {@link PaletteTool}). */
public class ZoomInTool extends PaletteTool {
	public ZoomInTool(int size, List<ButtonFactory> list) {
		// Registers under "zoom-in"; size and list go unchanged to PaletteTool.
		super("zoom-in", size, list);
	}
}
