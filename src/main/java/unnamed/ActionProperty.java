package unnamed;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/** A menu entry that runs an action when it is chosen. */
public class ActionProperty extends AbstractEntry {

	private final Runnable action;
	private String iconName = "";

	public ActionProperty(Message2 label, boolean bold, Icon icon, Runnable action) {
		super(label, icon);
		// Bold is set after the super constructor, which only takes the label and the icon.
		this.bold = bold;
		this.action = action;
	}

	public ActionProperty(String label, boolean bold, Icon icon, Runnable action) {
		this(new LiteralMessage(label), bold, icon, action);
	}

	public ActionProperty(Message2 label, boolean bold, String iconName, Runnable action) {
		// The chained constructor leaves the icon null. Only the iconSize constructor loads one
		// from the name.
		this(label, iconName, action);
		this.bold = bold;
	}

	/** An entry showing the named icon at {@code iconSize} pixels (a toolbar action's entry in a menu). */
	public ActionProperty(Message2 label, boolean bold, String iconName, Runnable action, int iconSize) {
		this(label, bold, iconName, action);
		// Loads from the stored name, where null has already become "".
		this.icon = IconLoader.load("", this.iconName, iconSize);
	}

	/** @param iconName the name of the entry's icon (or a hint), "" for none */
	public ActionProperty(Message2 label, String iconName, Runnable action) {
		super(label, null);
		// A null name becomes "", so getIconName never returns null.
		this.iconName = iconName == null ? "" : iconName;
		this.action = action;
	}

	public ActionProperty(String label, String iconName, Runnable action) {
		this(new LiteralMessage(label), iconName, action);
	}

	public String getIconName() { return iconName; }

	/** @return the entry's action; an entry made without one only closes the menu */
	@Override
	public Runnable getAction() {
		// Never null: a missing action becomes one that does nothing.
		return action != null ? action : () -> { };
	}

	/** @return a menu item that runs the action when it is chosen */
	@Override
	public JComponent createComponent() {
		JMenuItem item = MenuItemFactory.createMenuItem(this);
		// getAction is asked at click time, so a subclass that overrides it is the one that runs.
		item.addActionListener(e -> getAction().run());
		return styled(item);
	}
}
