/*
 * Collects menu entries in the order they are added, skipping nulls, and builds a Swing submenu
 * from them on request. The menu's own action is its first entry's action, and the submenu is
 * disabled when no entries are held. The highlight flag only changes the submenu's text colour.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;

/** A menu entry that holds entries of its own and shows them as a submenu. */
public class Menu extends AbstractEntry implements SubMenu {

	private final List<MenuEntry> entries = new ArrayList<>();
	private String iconName = "";
	private boolean highlighted;

	public Menu(Message2 label, Icon icon) {
		super(label, icon);
	}

	public Menu(Message2 label, String iconName) {
		super(label, null);
		// A null icon name is stored as an empty string, so getIconName never returns null.
		this.iconName = iconName == null ? "" : iconName;
	}

	public String getIconName() { return iconName; }

	public Menu withEntries(MenuEntry... entries) {
		if (entries != null)
			for (MenuEntry e : entries)
				if (e != null)
					this.entries.add(e);
		return this;
	}

	public void addEntries(List<? extends MenuEntry> more) {
		for (MenuEntry e : more)
			if (e != null)
				entries.add(e);
	}

	/**
	 * A copy of the list is returned, so changing it leaves the menu's entries as they are.
	 */
	public List<MenuEntry> getEntries() { return new ArrayList<>(entries); }

	public void setEntries(List<? extends MenuEntry> newEntries) {
		entries.clear();
		addEntries(newEntries);
	}

	public boolean isEmpty() { return entries.isEmpty(); }

	@Override
	public void setHighlighted(boolean highlighted) { this.highlighted = highlighted; }

	@Override
	public boolean isHighlighted() { return highlighted; }

	/** @return an action that runs the first entry: the menu's default */
	@Override
	public Runnable getAction() {
		// An empty menu yields a runnable that does nothing rather than null.
		return entries.isEmpty() ? () -> { } : entries.get(0).getAction();
	}

	/** @return a submenu with the entries' components */
	@Override
	public JComponent createComponent() {
		JMenu menu = new JMenu(getLabel());
		menu.setIcon(getIcon());
		// The submenu is enabled only when this entry is enabled and holds at least one entry.
		menu.setEnabled(isEnabled() && !entries.isEmpty());
		if (highlighted)
			menu.setForeground(Color.BLUE.darker());
		for (MenuEntry e : entries)
			menu.add(e.createComponent());
		return styled(menu);
	}
}
