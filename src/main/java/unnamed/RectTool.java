package unnamed;

import java.util.List;

/** The rectangle tool of the image-editing palette (see {@link PaletteTool}). */
public class RectTool extends PaletteTool {
	public RectTool(int size, List<ButtonFactory> list) {
		super("rectangle", size, list);
	}
}
