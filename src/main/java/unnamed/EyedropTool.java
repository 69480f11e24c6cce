package unnamed;

import java.util.List;

/** The eyedropper tool of the image-editing palette (see {@link PaletteTool}). */
public class EyedropTool extends PaletteTool {
	public EyedropTool(int size, List<ButtonFactory> list) {
		super("eyedropper", size, list);
	}
}
