package unnamed;

import java.util.List;

/** The erase tool of the image-editing palette (see {@link PaletteTool}). */
public class EraseTool extends PaletteTool {
	/**
	 * The tool name is fixed as "erase"; size and list go to PaletteTool unchanged.
	 */
	public EraseTool(int size, List<ButtonFactory> list) {
		super("erase", size, list);
	}
}
