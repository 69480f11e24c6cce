package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/** Mouse of the item list dialog: a right click selects the item under the pointer and opens its menu. */
public class MouseHandler extends MouseAdapter {

	private final ItemListDialog owner;

	public MouseHandler(ItemListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The popup trigger comes with the press on some platforms and with the release on others,
		// so both events are checked.
		maybeShowMenu(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		maybeShowMenu(e);
	}

	private void maybeShowMenu(MouseEvent e) {
		if (!e.isPopupTrigger()) return;
		JList<Item2> list = owner.list;
		// locationToIndex gives the nearest row even below the last one. It gives -1 only for an
		// empty list.
		int row = list.locationToIndex(e.getPoint());
		if (row < 0) return;
		// The row is selected first, so the menu acts on the row under the pointer.
		list.setSelectedIndex(row);
		owner.showContextMenu(e);
	}
}
