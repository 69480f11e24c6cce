package unnamed;

import annotations.NotNull;

import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;

public abstract class MenuProvider {

	/**
	 * Creates a menu item.
	 *
	 * @param name Item display name
	 * @param ri Menu icon
	 * @param separator Add separator to the menu
	 * @param enabled Whether the item is enabled
	 * @param action Click event action
	 * @return Menu item
	 */
	@Deprecated
	public static ActionProperty createItem(String name, String ri, boolean separator, boolean enabled, Runnable action) {
		ImageIcon icon = null;
		if ((ri != null) && !ri.equals("")) {
			icon = IconLoader.load("", ri, 16);
		}

		return createItem(name, icon, separator, enabled, action);
	}

	/**
	 * Creates a menu item.
	 *
	 * @param message The display text
	 * @param ri Menu icon
	 * @param separator Add separator to the menu
	 * @param enabled Whether the item is enabled
	 * @param action Click event action
	 * @return Menu item
	 */
	public static ActionProperty createItem(Message2 message, String ri, boolean separator, boolean enabled, Runnable action) {
		ImageIcon icon = null;
		if ((ri != null) && !ri.equals("")) {
			icon = IconLoader.load("", ri, 16);
		}

		return createItem(message, icon, separator, enabled, action);
	}

	/**
	 * Creates a menu item.
	 *
	 * @param name Item display name
	 * @param icon Menu icon
	 * @param separator Add separator to the menu
	 * @param enabled Whether the item is enabled
	 * @param action Click event action
	 * @return Menu item
	 */
	@Deprecated
	public static ActionProperty createItem(String name, ImageIcon icon, boolean separator, boolean enabled, Runnable action) {
		ActionProperty item = new ActionProperty(name, enabled, icon, action);
		item.withSeparator(separator);
		return item;
	}

	/**
	 * Creates a menu item.
	 *
	 * @param message The display text
	 * @param icon Menu icon
	 * @param separator Add separator to the menu
	 * @param enabled Whether the item is enabled
	 * @param action Click event action
	 * @return Menu item
	 */
	public static ActionProperty createItem(Message2 message, ImageIcon icon, boolean separator, boolean enabled, Runnable action) {
		ActionProperty item = new ActionProperty(message, enabled, icon, action);
		item.withSeparator(separator);
		return item;
	}


	@NotNull
	private AppContext3 context;

	@NotNull
	protected AppContext3 getContext() {
		return this.context;
	}


	public MenuProvider(@NotNull AppContext3 currentContext) {
		this.context = Objects.requireNonNull(currentContext);
	}


	public abstract List<MenuEntry> buildExtraMenu(MenuContext menuContext);

	public abstract List<MenuEntry> buildDrawMenu(MenuContext menuContext);

	public abstract List<MenuEntry> buildSelectionMenu(MenuContext menuContext);

	public abstract List<MenuEntry> buildObjectMenu(MenuContext menuContext);

}
