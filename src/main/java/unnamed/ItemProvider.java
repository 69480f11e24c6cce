package unnamed;

import java.util.List;

/**
 * Gives the menu entries of an element for a menu context: the {@link ActionHandler} chain, with the
 * one name it lacks (buildItems) between createMenuItems and buildMenu, so a provider overrides one of them.
 */
public interface ItemProvider extends ActionHandler {

	@Override
	default List<MenuEntry> createMenuItems(MenuContext context) {
		// Overriding buildItems takes over createMenuItems; without it the entries come from
		// buildMenu.
		return buildItems(context);
	}

	default List<MenuEntry> buildItems(MenuContext context) {
		return buildMenu(context);
	}
}
