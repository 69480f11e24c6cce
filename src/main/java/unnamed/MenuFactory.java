package unnamed;

import annotations.NotNull;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.swing.Icon;

/**
 * Constructs menus
 */
public class MenuFactory {

	private static final String warningTemplate;

	// Decodes the warning message template
	static {
		char[] chars = "".toCharArray();
		int key = 22;
		int i = 0;
		if (chars.length > 0) do { // the table is empty: the string stays empty
			int mask;
			switch (i % 7) {
				case 0: {
					mask = 15;
					break;
				}
				case 1: {
					mask = 61;
					break;
				}
				case 2: {
					mask = 59;
					break;
				}
				case 3: {
					mask = 126;
					break;
				}
				case 4: {
					mask = 32;
					break;
				}
				case 5: {
					mask = 127;
					break;
				}
				default: {
					mask = 122;
					break;
				}
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		warningTemplate = new String(chars).intern();
	}

	private MenuFactory() {}


	/**
	 * Creates an entry group from the given menu context.
	 *
	 * @param context The current menu context
	 * @return Generated menu entry group
	 */
	public static EntryGroup createDialog(@NotNull MenuContext context) {
		EntryGroup group = new EntryGroup();
		group.setEnabled(false);
		group.setExpanded(context.isExpanded());

		Collection<MenuEntry> items = context.items();
		CollectionUtil.filter(items, input -> (input != null));
		group.addEntries(items);

		return group;
	}

	/**
	 * Run the first 'bold' action item, if one exists.
	 * When two or more bold items are defined, break the tie by using the first item, but also log a warning.
	 *
	 * @param context The current menu context
	 */
	public static void runFirstAction(@NotNull MenuContext context) {
		boolean warnUser = Feature.isPending();
		Collection<MenuEntry> items = context.items();
		if (CollectionUtil.isEmpty(items)) {
			return;
		}

		MenuEntry resultItem = null;
		for (MenuEntry item: items) {
			if (item != null && item.isBold() && item.isEnabled()) {
				if (resultItem == null) {
					resultItem = item;
					if (!warnUser) {
						continue;
					}
				}

				if (FeatureFlags.isVerbose()) {
					Log.logger.warn(MessageFormat.format(warningTemplate, context.getProvider()));
				}
			}
		}

		Runnable action = Optional.ofNullable(resultItem).map(MenuEntry::getAction).orElse(CollectionUtil.NO_OP);
		(new Thread(action)).start();
	}

	/**
	 * Adds items to the list only if non-null.
	 * If any items are added, a {@link SeparatorProperty} is added at the end.
	 *
	 * @param list The list of menu items
	 * @param items Additional items to add to the list
	 */
	public static void addEntries(List<MenuEntry> list, MenuEntry... items) {
		boolean addedAny = false, requireSeparator = false;
		for (MenuEntry item: items) {
			if (item != null) {
				list.add(item);
				addedAny = true;

				if (item.requiresSeparator()) {
					requireSeparator = true;
				}
			}
		}

		if (addedAny) {
			list.add(new SeparatorProperty(requireSeparator));
		}
	}

	/**
	 * Adds items to the list only if non-null.
	 * If any items are added, a {@link SeparatorProperty} is added at the end.
	 *
	 * @param list The list of menu items
	 * @param items Additional items to add to the list
	 */
	public static void addEntries(List<MenuEntry> list, Iterable<MenuEntry> items) {
		boolean addedAny = false;
		if (items != null) {
			for (MenuEntry item: items) {
				if (item == null) {
					continue;
				}

				list.add(item);
				addedAny = true;
			}
		}

		if (addedAny) {
			list.add(separator());
		}
	}

	/**
	 * Creates a new menu with the given details.
	 *
	 * @param label Menu display text
	 * @param icon Icon to draw next to the label
	 * @param entries Additional menu items
	 * @return Menu item
	 */
	public static Menu createMenu(Message2 label, Icon icon, MenuEntry... entries) {
		return (new Menu(label, icon)).withEntries(entries);
	}

	/**
	 * Creates a new menu with the given details.
	 *
	 * @param display Menu display text
	 * @param ri Menu icon
	 * @param entries Additional menu items
	 * @return Menu item
	 */
	public static Menu createMenu(Message2 display, String ri, MenuEntry... entries) {
		return (new Menu(display, ri)).withEntries(entries);
	}

	/**
	 * Convenience method for creating separators.
	 *
	 * @return New separator menu item
	 */
	public static SeparatorProperty separator() {
		return new SeparatorProperty();
	}
}
