package unnamed;

/** The arrow annotation of the {@link ScreenshotEditor}. */
public class ArrowTool extends Tool {

	public ArrowTool(ScreenshotEditor editor) {
		super(editor);
	}

	@Override
	public ShapeType getShapeType() {
		// The only override here; everything else comes from Tool.
		return ShapeType.ARROWS;
	}
}
