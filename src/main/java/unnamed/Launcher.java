package unnamed;

import java.util.List;

/**
 * The table configuration the model browser ({@link MainWindow2}) is launched with: the settings that hold its
 * columns and the key of its table in them, read through {@link TabHelper} the way a {@link DraggableTreeTable}
 * reads its own. The 3D detail pane is shown when the program runs in a scan or UHD mode.
 */
public final class Launcher {

	/** Whether the model browser shows its 3D detail pane beside the table. */
	public static boolean showDetailPane;

	/**
	 * Set by configure; every getter reads through these two.
	 */
	private static Settings3 settings;
	private static String key;

	private Launcher() {
	}

	/** Sets the settings and table key the next model browser reads its columns from. */
	public static void configure(Settings3 tableSettings, String tableKey) {
		settings = tableSettings;
		key = tableKey;
		// Fixed when configure runs, from the context's scan and UHD switches; later changes to
		// them take effect only at the next configure.
		showDetailPane = AppContext3.scanEnabled || AppContext3.uhdEnabled;
	}

	/** The column definitions of the table (one line a column). */
	public static String[] getArguments() {
		return TabHelper.getStringArray(settings, key);
	}

	/** Whether the table sorts its rows. */
	public static boolean isCompactLayout() {
		return TabHelper.isActive(settings, key);
	}

	/** The row height of the table. */
	public static int getCellSize() {
		return TabHelper.getSize(settings, key);
	}

	/** The field collections of the columns (their icons by value). */
	public static List<Settings3> getAliases() {
		return TabHelper.getList(settings, key);
	}

	/** The icon columns of the table. */
	public static Settings3 getOutputFeatures() {
		return TabHelper.getSection(settings, key);
	}

	/** The filter columns set for the table, or null to take the context's. */
	public static String getColumnList() {
		return TabHelper.getOption(settings, key);
	}
}
