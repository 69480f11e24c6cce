package unnamed;

import java.util.List;

/** The zoom-out tool of the image-editing palette (see {@link PaletteTool}). */
public class ZoomOutTool extends PaletteTool {
	public ZoomOutTool(int size, List<ButtonFactory> list) {
		// Registers under "zoom-out"; size and list go unchanged to PaletteTool.
		super("zoom-out", size, list);
	}
}
