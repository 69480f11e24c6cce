package unnamed;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

/** A button of the screenshot editor's tools: pressing it drops the unfinished annotation and picks its kind. */
public class ToolButton extends JToggleButton {
	private static final long serialVersionUID = 1L;

	private final ShapeType type;

	public ToolButton(String text, ScreenshotEditor editor, ButtonGroup group, ShapeType type) {
		super(text);
		this.type = type;
		// Not focusable, so clicking it leaves keyboard focus where it was.
		setFocusable(false);
		addActionListener(e -> {
			// The unfinished annotation is dropped before the new kind is picked.
			editor.removeFinishedTools();
			editor.selectTool(type);
			group.setSelected(getModel(), true);
		});
	}

	public ShapeType getType() {
		return type;
	}
}
