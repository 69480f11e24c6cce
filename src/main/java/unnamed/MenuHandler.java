package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The program's provider of the 3D views' context menus ({@link AppContext3#getMenuProvider()}): at the clicked point
 * of a view, the point-cloud selection entries ({@link SelectionMenuBuilder#addSelectionItems}); for the selected
 * elements, the Show/Hide/Isolate/Locate submenus of each view ({@link ContextMenu#buildMenus}, for a selection group
 * with its "remove" entry: {@link MenuBuilder}) and the files' isolate and exclude entries
 * ({@link SelectionMenuBuilder#addSetItems}); for a drawn element, its submenu of draw entries ({@link MenuActions}).
 */
public class MenuHandler extends MenuProvider {

	public MenuHandler(AppContext3 context) {
		super(context);
	}

	/**
	 * The entries for a selection of elements (a selection group's menu): in the main window, the view submenus and
	 * "remove" of the group; then those of each selected file.
	 */
	@Override
	public List<MenuEntry> buildExtraMenu(MenuContext menuContext) {
		List<MenuEntry> entries = new ArrayList<>();
		// The view submenus and "remove" come only for a selection group in the main window; other
		// menus get only the files' entries.
		if (menuContext.provider() instanceof SelectionGroup && getContext() instanceof App app) {
			entries.addAll(MenuBuilder.buildContextMenu(menuContext, app));
		}
		// A group gives its leaves; otherwise all of the session's selection-group archives that
		// are files are taken.
		List<Node7> files = menuContext.provider() instanceof SelectionGroup group ? group.getLeaves()
				: Session.getInstance().getSelectionGroupArchives().stream()
						.filter(Node7.class::isInstance).map(Node7.class::cast).toList();
		for (Node7 file : files) {
			SelectionMenuBuilder.addSetItems(file, entries);
		}
		return entries;
	}

	/** The entries for the selected drawn element: its submenu of draw entries ({@link MenuActions}), then the object's. */
	@Override
	public List<MenuEntry> buildDrawMenu(MenuContext menuContext) {
		List<MenuEntry> entries = new ArrayList<>();
		// Without a node as provider, the current selection is used.
		Node7 object = menuContext.provider() instanceof Node7 node ? node : Session.getCurrentSelectedNode();
		// A document provider takes the object menu even when a node is selected.
		if (menuContext.provider() instanceof Document3 document) {
			MenuActions.addObjectMenu(document, entries);
		} else if (object != null) {
			MenuActions.addEntityMenu(object, entries);
		}
		// The object entries always end the list, as they do in the selection menu.
		entries.addAll(buildObjectMenu(menuContext));
		return entries;
	}

	/**
	 * The entries of a view's right-click menu: the selection at the clicked point, the campaign's info submenu
	 * ({@link ContextMenuBuilder}), then the selected object's.
	 */
	@Override
	public List<MenuEntry> buildSelectionMenu(MenuContext menuContext) {
		List<MenuEntry> entries = new ArrayList<>();
		CaptureSource view = viewOf(menuContext);
		Campaign campaign = Session.getCampaign();
		// The point selection and info entries need both a view and an open campaign; without them
		// only the object entries remain.
		if (view != null && campaign != null) {
			SelectionMenuBuilder.addSelectionItems(campaign, view, menuContext.mousePos(), entries,
					getContext().getFrame());
			ContextMenuBuilder.addMenuItems(campaign, view, menuContext.mousePos(), entries, getContext().getFrame());
		}
		entries.addAll(buildObjectMenu(menuContext));
		return entries;
	}

	/**
	 * The entries of the clicked objects (the menu's provider when it is one, the elements of a selection it is, else
	 * the selected one): their view submenus, then each one's isolate and exclude entries.
	 */
	@Override
	public List<MenuEntry> buildObjectMenu(MenuContext menuContext) {
		List<MenuEntry> entries = new ArrayList<>();
		Node7 object = menuContext.provider() instanceof Node7 node ? node : Session.getCurrentSelectedNode();
		// A group gives its nodes here, where the extra menu takes its leaves. No provider and no
		// selection give no entries.
		List<Archive> objects = menuContext.provider() instanceof SelectionGroup group ? group.getNodes()
				: object != null ? List.of(object) : List.of();
		if (!objects.isEmpty()) {
			ContextMenu.buildMenus(entries, objects, menuContext, null);
			// Only the objects that are Node7 get isolate and exclude entries.
			objects.stream().filter(Node7.class::isInstance).forEach(each -> SelectionMenuBuilder.addSetItems((Node7) each, entries));
		}
		return entries;
	}

	/** The view the menu was opened in: its provider, or the view holding its component; null for other menus. */
	private static CaptureSource viewOf(MenuContext menuContext) {
		if (menuContext.provider() instanceof CaptureSource view) {
			return view;
		}
		Component component = menuContext.component();
		// getAncestorOfClass returns only an instance of the class, or null (also for a null
		// component), so the cast holds.
		return component instanceof CaptureSource view ? view
				: (CaptureSource) SwingUtilities.getAncestorOfClass(CaptureSource.class, component);
	}
}
