package unnamed;

/** The circle (an ellipse in the dragged box) annotation of the {@link ScreenshotEditor}. */
public class CircleTool extends Tool {

	public CircleTool(ScreenshotEditor editor) {
		super(editor);
	}

	/**
	 * The shape type is all this tool sets apart from its base class.
	 */
	@Override
	public ShapeType getShapeType() {
		return ShapeType.CIRCLES;
	}
}
