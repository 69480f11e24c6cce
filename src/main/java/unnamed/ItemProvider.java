package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Gives the menu entries of an element for a menu context. The providers name this step
 * differently (getItems, getMenuItems, buildItems, buildMenu, getChildrenFor); each name hands on
 * to the next, so a provider overrides one of them.
 */
public interface ItemProvider {

	default Collection<MenuEntry> getItems(MenuContext context) {
		return getMenuItems(context);
	}

	default List<MenuEntry> getMenuItems(MenuContext context) {
		return buildItems(context);
	}

	default List<MenuEntry> buildItems(MenuContext context) {
		return buildMenu(context);
	}

	default List<MenuEntry> buildMenu(MenuContext context) {
		return getChildrenFor(context);
	}

	default List<MenuEntry> getChildrenFor(MenuContext context) {
		return new ArrayList<>(getItems(context));
	}
}
