package unnamed;

import java.util.List;

/** The pan tool of the image-editing palette (see {@link PaletteTool}). */
public class PanTool extends PaletteTool {
	public PanTool(int size, List<ButtonFactory> list) {
		// Named "pan", so its icon is tools/pan.png.
		super("pan", size, list);
	}
}
