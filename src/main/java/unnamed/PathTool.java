package unnamed;

import bibliothek.gui.DockStation;
import bibliothek.gui.dock.DefaultDockable;
import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.util.Path;

/**
 * Base of the program's dockable panels (the document panel, the list panel, the 3D view): a DockingFrames
 * dockable of the application, named by a path, that is told when it is shown (docked) and hidden (taken off
 * its station).
 */
public abstract class PathTool extends DefaultDockable {
	/**
	 * Shared by every panel; getPaths returns the array setPaths stored, not a copy.
	 */
	private static String[] paths;

	protected final AppContext5 control;
	protected final Path path;
	/**
	 * Set only by activate and cleared only by startLoading; onShow and onHide test it so a panel
	 * is never switched on or off twice in a row.
	 */
	private boolean active;

	protected PathTool(AppContext5 control, Path path) {
		this.control = control;
		this.path = path;
	}

	public static String[] getPaths() { return paths; }

	public static void setPaths(String[] value) { paths = value; }

	public Path getPath() { return path; }

	public AppContext5 getControl() { return control; }

	/** The application view the panel belongs to. */
	public AppContext3 getContext() { return control.getView(); }

	/** Sets the panel's icon from {@link #getIconPath()}. */
	protected void initialize() {
		// Null means no icon. A bare file name with no parent folder is loaded from the folder "".
		java.nio.file.Path icon = getIconPath();
		if (icon != null && icon.getFileName() != null)
			setTitleIcon(IconLoader.loadIcon(icon.getParent() == null ? "" : icon.getParent().toString(),
					icon.getFileName().toString(), 16));
	}

	/** The component that shows the panel's content: its whole panel unless a subclass names a part of it. */
	public java.awt.Component getDisplayComponent() { return getComponent(); }

	/** The component that holds the panel's content (the view it docks); its display component unless named. */
	public java.awt.Component getContentComponent() { return getDisplayComponent(); }

	/** The actions shown in the panel's title. */
	protected DefaultDockActionSource createActionSource() { return new DefaultDockActionSource(); }

	/**
	 * Delegates to createActionSource, so a subclass may override either name.
	 */
	protected DefaultDockActionSource createDockActions() { return createActionSource(); }

	/** Where the panel's icon is (folder, file); the subclasses name it getIconPath, getFilePath or getStoragePath. */
	protected java.nio.file.Path getIconPath() { return getFilePath(); }

	/**
	 * The chain runs getIconPath, then getFilePath, then getStoragePath. Overriding any link
	 * supplies the icon, and by default there is none.
	 */
	protected java.nio.file.Path getFilePath() { return getStoragePath(); }

	protected java.nio.file.Path getStoragePath() { return null; }

	@Override
	public void setDockParent(DockStation station) {
		// Read before super replaces the parent. A move from one station straight to another (both
		// non-null) then calls neither onShow nor onHide.
		boolean shown = getDockParent() != null;
		super.setDockParent(station);
		if (station != null && !shown)
			onShow();
		else if (station == null && shown)
			onHide();
	}

	/** Called when the panel is put on a station: switches it on if it can be. */
	public void onShow() {
		// Runs after super.setDockParent, so canActivate already sees the new station.
		if (!active && canActivate())
			activate();
	}

	/** Called when the panel is taken off its station: switches it off. */
	public void onHide() {
		// Switching off is done by startLoading, which subclasses override to release their
		// content.
		if (active)
			startLoading();
	}

	public boolean isActive() { return active; }

	/** Switches the panel on (the subclasses load their content here). */
	public void activate() {
		active = true;
		refreshTitle();
	}

	/** Switches the panel off (the subclasses release their content here, the 3D view unloads its scene). */
	public void startLoading() {
		active = false;
		refreshTitle();
	}

	/**
	 * A panel can only be switched on while docked; subclasses may add conditions.
	 */
	protected boolean canActivate() { return getDockParent() != null; }

	protected boolean canClose() { return true; }

	/** Why the panel cannot be switched on, or null; shown as the title's tool tip. */
	protected String getDisabledReason() { return null; }

	public String getText() { return getTitleText(); }

	/** Shows the title again ({@link #getTitleText()}, which the subclasses build) and the disabled reason. */
	public void refreshTitle() {
		setTitleText(getTitleText());
		// The reason shows only while the panel cannot be switched on; null clears the tool tip.
		setTitleToolTip(canActivate() ? null : getDisabledReason());
	}

	/** The same step as {@link #initialize()}, under the name the 3D view calls. */
	protected void initDockable() { initialize(); }

	/** The application view the panel belongs to, under the name the 3D view calls. */
	public AppContext3 getApplication() { return getContext(); }

	/** The program's session the panel is docked in. */
	public AppContext5 getWorkspace() { return control; }
}
