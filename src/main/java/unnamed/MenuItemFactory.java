package unnamed;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JMenuItem;

public class MenuItemFactory {

	private MenuItemFactory() {}

	/**
	 * Creates a {@link JMenuItem} from a {@link MenuEntry}
	 *
	 * @param entry {@link MenuEntry} to create item for
	 * @return Menu element
	 */
	public static JMenuItem createMenuItem(MenuEntry entry) {
		JMenuItem menuItem = new JMenuItem(entry.getLabel());
		boolean pending = Feature.isPending();
		Dimension size = menuItem.getPreferredSize();

		// Use the entry's height
		size.height = entry.getHeight();

		// Add padding to the width
		size.width += size.height;

		menuItem.setPreferredSize(size);
		menuItem.setEnabled(entry.isEnabled());
		menuItem.setIcon(entry.getIcon());

		if (entry.isBold()) {
			menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
		}

		if (Flags4.isReady()) {
			Feature.setPending(!pending);
		}

		return menuItem;
	}
}
