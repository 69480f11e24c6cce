package unnamed;

import java.util.List;

/** The line tool of the image-editing palette (see {@link PaletteTool}). */
public class LineTool extends PaletteTool {
	public LineTool(int size, List<ButtonFactory> list) {
		super("line", size, list);
	}
}
