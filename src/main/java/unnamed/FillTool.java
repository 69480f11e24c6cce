package unnamed;

import java.util.List;

/** The fill tool of the image-editing palette (see {@link PaletteTool}). */
public class FillTool extends PaletteTool {
	public FillTool(int size, List<ButtonFactory> list) {
		super("fill", size, list);
	}
}
