/*
 * Builds a tabbed view inside a host panel and reads typed values out of Settings3 maps. The first
 * addTab lazily creates a JTabbedPane inside the host, and each added panel becomes the current
 * one; collapseTabs later unwraps a lone tab so the host holds its content directly, and
 * getComponent returns whichever of the two is shown. The static helpers form each lookup key from
 * a string-table entry plus an optional suffix, and most fall back to a second, unsuffixed entry
 * when the suffixed one is absent.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TabHelper {

	private static final String[] strings;
	// Decodes the XOR-encoded string table: each blob holds length-prefixed chunks.
	static {
		String[] a = new String[23];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char chunkLength = 'I';
		int pos = -1;
		int key = 67;
		boolean secondBlob = false;
		while (!blob.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] xor = blob.substring(pos, pos + chunkLength).toCharArray();
			int x = 0;
			do {
				int mask;
				switch (x % 7) {
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 6;
					break;
				case 2:
					mask = 79;
					break;
				case 3:
					mask = 48;
					break;
				case 4:
					mask = 40;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 13;
				}
				xor[x] ^= key ^ mask;
				x++;
			} while (x < xor.length);
			a[count++] = new String(xor).intern();
			if ((pos += chunkLength) < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (secondBlob) {
				break;
			}
			blob = "";
			blobLength = blob.length();
			chunkLength = 25;
			pos = -1;
			key = 73;
			secondBlob = true;
		}
		strings = a;
	}

	public final static String tabNamesKey = strings[19];

	public final static String tabTitleKey = strings[20];

	public final static String tabListKey = strings[21];

	public final static String sectionKey = strings[14];

	public final static String panelKey = strings[8];

	/**
	 * Returned by getSize when data is null or holds no size entry.
	 */
	public final static int defaultSize = 18;

	public static Color highlightColor = new Color(0.0f, 0.5f, 0.0f);

	/**
	 * Handed to SortedTreeTable.createPanel for every panel built by createPanel.
	 */
	protected static final String[] keyNames = { strings[0], strings[16], strings[6] };

	/**
	 * Host that receives either the tabbed pane or, after collapseTabs, the current panel itself.
	 */
	protected JPanel panel;

	/**
	 * Stays null until the first addTab and becomes null again after collapseTabs.
	 */
	protected JTabbedPane tabbedPane = null;

	private JPanel currentPanel = null;

	public TabHelper(JPanel panel) {
		this.panel = panel;
	}

	/**
	 * Builds the entity's panel and immediately registers it as a tab, using the entity's title,
	 * icon and description.
	 */
	public JPanel createPanel(NamedItem entity, Settings3 baseSettings, SortedTreeTable helper) {
		JPanel tab = SortedTreeTable.createPanel(entity, baseSettings, helper,
				new LayoutConfig(strings[18], strings[1], strings[3]), keyNames);
		addTab(tab, entity.getTitle(), entity.getIcon(), entity.getDescription());
		return tab;
	}

	/**
	 * The panel parameter shadows the field, so this.panel is the host and panel is the tab
	 * content.
	 */
	public void addTab(JPanel panel, String title, Icon icon, String description) {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			this.panel.add(tabbedPane);
		}
		this.currentPanel = panel;
		tabbedPane.addTab(title, icon, panel, description);
	}

	public JPanel createBorderPanel(TitledSource titledSource) {
		JPanel panel = new JPanel(new BorderLayout());
		addTab(panel, titledSource.getTitle(), null, titledSource.getDescription());
		return panel;
	}

	/**
	 * Acts only when a pane exists with at most one tab. The tab is removed from the pane before
	 * its content is added to the host, so the content gets the host as its parent and the pane is
	 * discarded.
	 */
	public void collapseTabs() {
		if (getCurrentPanel() != null && tabbedPane != null && tabbedPane.getTabCount() <= 1) {
			panel.remove(tabbedPane);
			tabbedPane.removeTabAt(0);
			tabbedPane = null;
			panel.add(getCurrentPanel());
		}
	}

	/**
	 * importFrom must be non-null. When CollectionUtil.isEmpty reports the key empty, no suffix is
	 * appended; otherwise each of the four keys ends with it. A new Settings3 is created when
	 * exportTo is null, and that same map is returned.
	 */
	public static Settings3 mergeSettings(Settings3 importFrom, Settings3 exportTo, String key) {
		String k = CollectionUtil.isEmpty(key) ? "" : "" + key;
		String keyUsageKey = strings[10] + k;
		String keyRename = strings[5] + k;
		String constructors = strings[4] + k;
		String methodKey = strings[15] + k;

		if (exportTo == null) {
			exportTo = new Settings3();
		}

		if (importFrom.containsKey(keyUsageKey)) {
			String s = (String) importFrom.get(keyUsageKey);
			// split("") yields one string per character, so "abc" becomes {"a", "b", "c"}.
			exportTo.put(keyUsageKey, s.split(""));
		}

		if (importFrom.containsKey(constructors)) {
			String s = (String) importFrom.get(constructors);
			if (s != null) {
				exportTo.put(constructors, ConfigParser.parseBlocks(s));
			}
		}

		if (importFrom.containsKey(methodKey)) {
			String s = (String) importFrom.get(methodKey);
			exportTo.put(methodKey, ConfigParser.parseTree(s));
		}

		if (importFrom.containsKey(keyRename)) {
			String s = (String) importFrom.get(keyRename);
			// Inverts the entry: the stored value becomes the key and the suffix becomes the
			// value.
			exportTo.put(s, k);
		}
		return exportTo;
	}

	/**
	 * Returns null for null data. The suffixed tabNamesKey entry is tried first, then a fixed
	 * fallback entry; a value of another type raises ClassCastException.
	 */
	public static String[] getStringArray(Settings3 data, String key) {
		if (data == null) {
			return null;
		}
		String k = CollectionUtil.isEmpty(key) ? "" : "" + key;

		String[] names = (String[]) data.get(strings[19] + k);
		if (names == null) {
			names = (String[]) data.get(strings[7]);
		}
		return names;
	}

	@SuppressWarnings("unchecked")
	public static List<Settings3> getList(Settings3 data, String key) {
		if (data == null) {
			return null;
		}
		String k = CollectionUtil.isEmpty(key) ? "" : "" + key;
		List<Settings3> list = (List<Settings3>) data.get(strings[21] + k);
		if (list == null) {
			list = (List<Settings3>) data.get(strings[11]);
		}
		return list;
	}

	/**
	 * Returns null for null data; otherwise looks up the suffixed sectionKey entry, then falls
	 * back to a fixed entry.
	 */
	public static Settings3 getSection(Settings3 data, String key) {
		if (data == null) {
			return null;
		}
		String k = CollectionUtil.isEmpty(key) ? "" : "" + key;
		Settings3 list = (Settings3) data.get(strings[14] + k);
		if (list == null) {
			list = (Settings3) data.get(strings[2]);
		}
		return list;
	}

	/**
	 * Unlike its neighbours, this method has no null check and no fallback, so data must be
	 * non-null.
	 */
	public static String getString(Settings3 data, String key) {
		String k = CollectionUtil.isEmpty(key) ? "" : "" + key;
		return (String) data.get(strings[17] + k);
	}

	/**
	 * The stored value is parsed as a decimal string. For example, "24" gives 24, an absent entry
	 * gives 18, and non-numeric text throws NumberFormatException.
	 */
	public static int getSize(Settings3 data, String key) {
		if (data == null) {
			return defaultSize;
		}
		String k = CollectionUtil.isEmpty(key) ? "" : "" + key;
		String k2 = strings[12] + k;
		return data.containsKey(k2) ? Integer.parseInt((String) data.get(k2)) : defaultSize;
	}

	/**
	 * Defaults to true for null data or an absent flag, and is false only when the stored value
	 * matches a fixed table entry ignoring case.
	 */
	public static boolean isActive(Settings3 data, String key) {
		if (data == null) {
			return true;
		}
		String k = CollectionUtil.isEmpty(key) ? "" : "" + key;
		String key2 = strings[13] + k;
		return !data.containsKey(key2) || !((String) data.get(key2)).equalsIgnoreCase(strings[9]);
	}

	public static String getOption(Settings3 data, String key) {
		if (data == null) {
			return null;
		}
		String k = CollectionUtil.isEmpty(key) ? "" : "" + key;
		return (String) data.get(strings[22] + k);
	}

	public JPanel getCurrentPanel() {
		return currentPanel;
	}

	/**
	 * Returns null until some panel has been added.
	 */
	public Component getComponent() {
		return tabbedPane != null ? tabbedPane : currentPanel;
	}

}
