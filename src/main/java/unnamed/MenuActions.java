package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Provides actions for the object and selection context menus.
 */
public class MenuActions {

	public static final String title;

	private static final String[] strings;

	// Decodes the string table, which is stored in two encoded blocks
	static {
		String[] decoded = new String[27];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u001e';
		int position = -1;
		int key = 114;
		boolean lastBlock = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0: {
						mask = 1;
						break;
					}
					case 1: {
						mask = 117;
						break;
					}
					case 2: {
						mask = 122;
						break;
					}
					case 3: {
						mask = 42;
						break;
					}
					case 4: {
						mask = 91;
						break;
					}
					case 5: {
						mask = 124;
						break;
					}
					default: {
						mask = 53;
						break;
					}
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// The second block uses another key
			data = "";
			dataLength = "".length();
			segmentLength = '\u001e';
			position = -1;
			key = 40;
			lastBlock = true;
		}
		strings = decoded;
		title = strings[13];
	}

	/**
	 * Add options to the context menu for items which may be drawn
	 */
	public static void addDrawnItems(
			List<MenuEntry> list,
			final Archive drawable) {

		final AppContext3 context = AppContext3.getInstance();
		if (context == null) {
			return;
		}

		list.add(new ActionProperty(new Message2(strings[21]), false, strings[8], new Runnable() {
			@Override
			public void run() {
				drawable.setDrawState(DrawMode.DRAWN, Boolean.valueOf(true), true);
			}
		}));

		list.add(new ActionProperty(new Message2(strings[18]), false, strings[25], new Runnable() {
			@Override
			public void run() {
				drawable.setDrawState(DrawMode.DRAWN, Boolean.valueOf(false), true);
			}
		}));

		list.add(new ActionProperty(new Message2(strings[2]), true, strings[0], new Runnable() {
			@Override
			public void run() {
				context.zoomTo(drawable, null, false, RenderSettings.DEFAULT);
			}
		}));

		list.add(new SeparatorProperty());
	}

	/**
	 * Add options to the context menu for items which may be drawn in the 2D map
	 * view
	 */
	public static void addDrawInMapItems(
			List<MenuEntry> list,
			final Archive drawable) {

		list.add(new ActionProperty(new Message2(strings[20]), false, strings[14], new Runnable() {
			@Override
			public void run() {
				drawable.setDrawState(DrawMode.DRAWN_IN_MAP, Boolean.valueOf(true), true);
			}
		}));

		boolean pending = Feature.isPending();

		list.add(new ActionProperty(new Message2(strings[4]), false, strings[17], new Runnable() {
			@Override
			public void run() {
				drawable.setDrawState(DrawMode.DRAWN_IN_MAP, Boolean.valueOf(false), true);
			}
		}));

		EntryBuilder.addRenderAction(drawable, false, list);
		list.add(new SeparatorProperty());

		if (pending) {
			Flags4.setEnabled(!Flags4.isEnabled());
		}
	}

	/**
	 * Add options to the context menu for items which may be drawn in the 3D
	 * view
	 */
	public static void add3DItems(
			List<MenuEntry> list,
			final Document3 document) {

		AppContext3 context = AppContext3.getInstance();
		if (context != null && context.has3DView()) {
			Message2 currentViewText = new Message2(strings[11]);
			final CameraView view = context.getCurrentView();
			if (view != null) {
				list.add(new ActionProperty(currentViewText, false, strings[22], new Runnable() {
					@Override
					public void run() {
						context.showView(document, view, null);
					}
				}));
			}

			list.add(new ActionProperty(new Message2(strings[24]), false, strings[15], new Runnable() {
				@Override
				public void run() {
					document.setDrawState(DrawMode.DRAWN_IN_3D, Boolean.valueOf(true), true);
				}
			}));

			list.add(new ActionProperty(new Message2(strings[16]), false, strings[7], new Runnable() {
				@Override
				public void run() {
					document.setDrawState(DrawMode.DRAWN_IN_3D, Boolean.valueOf(false), true);
				}
			}));

			list.add(new SeparatorProperty());
		}
	}

	/**
	 * Add options to the context menu for modifying the 3D preview's current state
	 */
	public static void addStateItems(
			List<MenuEntry> list,
			final Document3 document) {

		if (AppContext3.getInstance() == null || document == null) {
			return;
		}

		final Boolean showGrid = document.getShowGrid();
		final Boolean showWalls = document.getShowWalls();
		final Boolean showObjects = document.getShowObjects();
		final Boolean outsideGrass = document.getOutsideGrass();
		final Boolean showCullFaces = document.getShowCullFaces();

		list.add(new ActionProperty(new Message2(strings[6]), strings[5], new Runnable() {
			@Override
			public void run() {
				document.setDisplayOptions(Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false), outsideGrass, showCullFaces, true);
				document.forEachNode(fontResource -> fontResource.setStyle(MenuActions.strings[12], true));
				document.setDisplayOptions(showGrid, showWalls, showObjects, outsideGrass, showCullFaces, true);
			}
		}));

		list.add(new ActionProperty(new Message2(strings[1]), strings[13], new Runnable() {
			@Override
			public void run() {
				document.setDisplayOptions(Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false), outsideGrass, showCullFaces, true);
				document.forEachNode(fontResource -> fontResource.setStyle(MenuActions.strings[19], true));
				document.setDisplayOptions(showGrid, showWalls, showObjects, outsideGrass, showCullFaces, true);
			}
		}));

		list.add(new ActionProperty(new Message2(strings[23]), strings[13], new Runnable() {
			@Override
			public void run() {
				document.setDisplayOptions(Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false), outsideGrass, showCullFaces, true);
				document.forEachNode(fontResource -> fontResource.setStyle("", true));
				document.setDisplayOptions(showGrid, showWalls, showObjects, outsideGrass, showCullFaces, true);
			}
		}));

		list.add(new SeparatorProperty());
	}

	/**
	 * Get the icon name key corresponding to a given entity
	 *
	 * @param entity Entity to generate icon name for
	 * @return Resource name
	 */
	@NotNull
	private static String iconKeyFor(@NotNull Node7 entity) {
		String type = entity.getTypeKey();
		if (type.equals(strings[26])) {
			type = strings[10];
		}

		AppContext3 context = AppContext3.getInstance();
		if (context == null) {
			return "";
		}

		return (String) context.getIconNames().lookup(type);
	}

	/**
	 * Gets a suitable icon for the given entity
	 *
	 * @param entity Entity to find icon for
	 * @return Icon or {@code null} if no icon is found
	 */
	@Nullable
	public static ImageIcon iconFor(@NotNull Node7 entity) {
		return IconLoader.load("", iconKeyFor(entity), 16);
	}

	/**
	 * Add the given {@link Node7} as a new menu item
	 *
	 * @param entity Entity to add
	 * @param entries Set of menu items to add entity to
	 */
	public static void addEntityMenu(
			Node7 entity,
			List<MenuEntry> entries) {

		String name = String.format(strings[3], entity.getName(), entity.getDescription());

		addSubmenu(entity, entries, name, iconFor(entity));
	}

	/**
	 * Add the given {@link Document3} as a new menu item
	 *
	 * @param document Document to add
	 * @param entries Set of menu items to add document to
	 */
	public static void addObjectMenu(
			Document3 document,
			List<MenuEntry> entries) {
		addSubmenu(document, entries, document.getName(), null);
	}

	private static void addSubmenu(Archive drawable, List<MenuEntry> entries, String title, ImageIcon icon) {
		Menu menu = MenuFactory.createMenu(new LiteralMessage(title), icon);
		entries.add(menu);

		EntryGroup group = new EntryGroup();
		group.setEnabled(false);
		drawable.addMenuEntries(group, drawable);

		menu.setEntries(reorderEntries(group.copyEntries()));
	}

	/**
	 * Relocate any deferred items to the end of the menu, after the footer item, while the extended entries are active.
	 *
	 * @param entries Input items list
	 * @return Reordered list
	 */
	@NotNull
	private static List<MenuEntry> reorderEntries(@NotNull List<MenuEntry> entries) {

		boolean showTwo = Feature.isActive();
		List<MenuEntry> renamesAndEditing = new ArrayList<>();
		List<MenuEntry> copy = new ArrayList<>();

		for (MenuEntry entry: entries) {
			if (entry.isDeferred()) {
				if (showTwo) {
					renamesAndEditing.add(entry);
					continue;
				}
			}

			copy.add(entry);
		}

		if (!entries.isEmpty()) {
			copy.add(separator());
		}

		// Add the menu footer
		addFooterItem(copy);

		// Add the deferred items
		copy.addAll(renamesAndEditing);

		return copy;
	}

	private static SeparatorProperty separator() {
		return new SeparatorProperty();
	}

	private static void addFooterItem(@NotNull List<MenuEntry> list) {
		Message2 renamesAndRecolouringText = new Message2(strings[9]);
		Setting setting = Setting.create(renamesAndRecolouringText, renamesAndRecolouringText, menuItem -> AbstractMenu.toggleDebug(), AbstractMenu::isDebug).withStyle(EntryStyle.DEFAULT);
		((AbstractEntry) setting).withBold(true);
		list.add(setting);
	}
}
