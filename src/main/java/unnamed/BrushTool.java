package unnamed;

import java.util.List;

/** The brush tool of the image-editing palette (see {@link PaletteTool}). */
public class BrushTool extends PaletteTool {
	public BrushTool(int size, List<ButtonFactory> list) {
		// The tool is given the name "brush"; size and list pass on unchanged.
		super("brush", size, list);
	}
}
