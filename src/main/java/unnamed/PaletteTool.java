package unnamed;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;

/**
 * A tool of the image-editing palette ({@link ToolPanel2}): one entry of a split button, named after its tool, that
 * adds itself to the list of its split button and, pressed, becomes the palette's current tool.
 */
public abstract class PaletteTool extends ButtonFactory {
	/**
	 * Volatile so that a read from another thread sees the last pick.
	 */
	private static volatile PaletteTool current;

	// the action of the tool's button: it selects the tool it is given once the tool is made
	private static final class Select extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private PaletteTool tool;

		@Override
		public void actionPerformed(ActionEvent e) {
			current = tool;
		}
	}

	protected PaletteTool(String name, int size, List<ButtonFactory> list) {
		// The action is made first so it can be handed to super; it learns its tool only after
		// super returns.
		this(name, size, list, new Select());
	}

	private PaletteTool(String name, int size, List<ButtonFactory> list, Select select) {
		super(new Message2(name), new Message2(name), "tools/" + name + ".png", (List<String>) null, size,
				EditMode.ENABLED, false, JButton.class, null, name, select);
		// Set only here because this cannot be passed before the super call; until then a press
		// would make current null.
		select.tool = this;
		// Added only once the tool is fully set up.
		list.add(this);
	}

	/** The tool last picked in the palette; null before any. */
	public static PaletteTool getCurrent() {
		return current;
	}
}
