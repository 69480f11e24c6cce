package unnamed;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Shows a group of menu entries as a popup menu at a point of a component: each entry becomes its
 * component (a menu item or a separator), a menu item runs the entry's action when it is chosen.
 */
public final class PopupDisplay {

	private PopupDisplay() {}

	/** @return the popup menu of the group's entries */
	public static JPopupMenu createPopup(EntryGroup group) {
		JPopupMenu popup = new JPopupMenu();
		for (MenuEntry entry : group.copyEntries()) {
			JComponent item = entry.createComponent();
			if (item instanceof AbstractButton button) {
				button.addActionListener(e -> entry.getAction().run());
			}
			popup.add(item);
		}
		return popup;
	}

	/**
	 * Shows the group's popup menu at (x, y) of the component; nothing when the group is empty or the
	 * component is not on the screen.
	 */
	public static JPopupMenu show(EntryGroup group, Component component, int x, int y) {
		if (!group.hasEntries() || component == null || !component.isShowing()) {
			return null;
		}
		JPopupMenu popup = createPopup(group);
		popup.show(component, x, y);
		return popup;
	}
}
