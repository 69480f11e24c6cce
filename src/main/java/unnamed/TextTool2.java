package unnamed;

import java.util.List;

/** The text tool of the image-editing palette (see {@link PaletteTool}). */
public class TextTool2 extends PaletteTool {
	public TextTool2(int size, List<ButtonFactory> list) {
		// The tool is registered under the name "text" in the palette.
		super("text", size, list);
	}
}
