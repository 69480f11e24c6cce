package unnamed;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Shows a group of menu entries as a popup menu at a point of a component: each entry becomes its
 * component (a menu item or a separator), a menu item runs the entry's action when it is chosen.
 */
public final class PopupDisplay {

	private PopupDisplay() {}

	/** the group whose popup is on the screen, and that popup (null while none is shown) */
	private static EntryGroup current;
	private static JPopupMenu currentPopup;

	/** @return the group whose popup menu is shown now, or null */
	public static EntryGroup getCurrent() {
		return current;
	}

	/**
	 * @return true when a popup should open for the nodes: none is shown, or the one shown belongs to other
	 *         nodes (a second click on the same nodes closes their menu instead)
	 */
	public static boolean shouldOpenFor(EntryGroup shown, List<Node7> nodes) {
		return shown == null || !shown.matchesOwners(nodes);
	}

	/** Hides the popup of the group if it is the one shown. */
	public static void close(EntryGroup group) {
		// Only the popup on screen is hidden. A group whose popup was replaced is ignored.
		if (group != null && group == current && currentPopup != null) {
			currentPopup.setVisible(false);
		}
	}

	/** @return the popup menu of the group's entries; an item that runs no action of its own runs its entry's */
	public static JPopupMenu createPopup(EntryGroup group) {
		JPopupMenu popup = new JPopupMenu();
		for (MenuEntry entry : group.copyEntries()) {
			JComponent item = entry.createComponent();
			// Buttons that already carry listeners keep them. Only bare ones get the entry's
			// action, so no action is added twice.
			if (item instanceof AbstractButton button && button.getActionListeners().length == 0) {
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
		popup.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Clears the state only if this popup is still the current one, so a popup shown
				// since stays recorded.
				if (currentPopup == popup) {
					current = null;
					currentPopup = null;
				}
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {}
		});
		// Recorded before show() so the hide event of an earlier popup, checked against
		// currentPopup, leaves the new group recorded.
		current = group;
		currentPopup = popup;
		popup.show(component, x, y);
		return popup;
	}
}
