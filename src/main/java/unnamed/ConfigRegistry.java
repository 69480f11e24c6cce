package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The running program's window settings as the view tool bar ({@link ViewToolBar}) reaches them: its controller
 * ({@link AppContext5}), the main view, the docked 3D views, full screen, and the dock layout and collapsed side
 * panel, which are kept in the program's settings.
 */
public final class ConfigRegistry {

	/**
	 * Keys in the program settings. A renamed key no longer finds the values saved under the old
	 * one.
	 */
	private static final String DOCK_LAYOUT = "dock.layout";
	private static final String COLLAPSED = "panel.collapsed";

	private ConfigRegistry() {
	}

	/** The controller of the running program, the target of the tool bar's actions. */
	public static AppContext5 getController() {
		return AppContext5.getInstance();
	}

	public static AppContext3 getMainView() {
		return getController().getMainView();
	}

	/** The name of the dock layout in use, or null when none was set. */
	public static String getDockLayout() {
		AppContext settings = getController().getSettings();
		// Without settings, no layout is reported. The stored value is an Object and is returned
		// as its text.
		Object layout = settings == null ? null : settings.getProperty(DOCK_LAYOUT);
		return layout == null ? null : layout.toString();
	}

	/** Puts the dock layout in use and lays the main window out again. */
	public static void setDockLayout(String layout) {
		AppContext settings = getController().getSettings();
		// A null layout or missing settings leave the stored layout as it was, but the window is
		// still laid out again.
		if (settings != null && layout != null)
			settings.put(DOCK_LAYOUT, layout);
		getController().update();
	}

	public static void toggleFullScreen() {
		AppContext5 controller = getController();
		// Sets the opposite of the current state, so two calls return to where they started.
		controller.setFullScreen(!controller.isFullScreen());
	}

	/** The docked 3D views that are switched on. */
	public static List<ViewDockable> getDockables() {
		// A new list on each call, holding only the active views that are ViewDockable, in the
		// controller's order.
		List<ViewDockable> dockables = new ArrayList<>();
		for (PathTool view : getController().getActiveViews())
			if (view instanceof ViewDockable dockable)
				dockables.add(dockable);
		return dockables;
	}

	/** The docked 3D view at the index, or null when there are fewer. */
	public static ViewDockable getDockable(int index) {
		List<ViewDockable> dockables = getDockables();
		// An out-of-range index gives null rather than an exception. Indexes follow the views
		// active at the time of the call.
		return index >= 0 && index < dockables.size() ? dockables.get(index) : null;
	}

	/** Collapses the side panel of the main window or opens it again, and lays the window out again. */
	public static void setCollapsed(boolean collapsed) {
		AppContext settings = getController().getSettings();
		if (settings != null)
			settings.put(COLLAPSED, Boolean.toString(collapsed));
		getController().update();
	}

	// ---- the transform tool bar's options (TransformOptionsPanel) ----

	public static void toggleFirstOption() {
		// Option indexes 0 to 3 pair with the first to fourth is…Selected getters. Keep each index
		// matched to its getter.
		getController().setToolOption(0, !getController().isFirstOptionSelected());
	}

	public static void toggleSecondOption() {
		getController().setToolOption(1, !getController().isSecondOptionSelected());
	}

	public static void toggleThirdOption() {
		getController().setToolOption(2, !getController().isThirdOptionSelected());
	}

	public static void toggleFourthOption() {
		getController().setToolOption(3, !getController().isFourthOptionSelected());
	}

	/** Switches the axis constraints on or off. */
	public static void toggleFifthOption() {
		ConstraintHandles handles = ConstraintHandles.getInstance();
		handles.setSelected(!handles.isSelected());
	}

	/** Switches the move mode of the transform handles on, or back off. */
	public static void toggleTranslate() {
		toggleMode(TransformMode.TRANSLATE);
	}

	/** Switches the turn mode of the transform handles on, or back off. */
	public static void toggleRotate() {
		toggleMode(TransformMode.ROTATE);
	}

	private static void toggleMode(TransformMode mode) {
		ConstraintHandles handles = ConstraintHandles.getInstance();
		// Asking for the mode already set goes back to DEFAULT. Any other mode switches directly,
		// for example from TRANSLATE to ROTATE.
		handles.mode = handles.mode == mode ? TransformMode.DEFAULT : mode;
	}
}
