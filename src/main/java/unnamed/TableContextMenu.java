/*
 * Attaches a right-click menu to a JTable. The menu offers to display the entry named in column 1
 * of the clicked row, or that entry's synset, through the current AppContext3. The menu is rebuilt
 * on each popup trigger. Every menu action uses the AppState from the most recent constructor,
 * which is kept in a static field. Item labels and icon names are unpacked from two parts when the
 * class loads.
 */
package unnamed;

import java.awt.datatransfer.Clipboard;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class TableContextMenu {
	public Clipboard clipboard = null;
	protected static AppState dataController;
	
	private static final String[] menuLabels;

	static {
		String[] labels = new String[4];
		// the labels are packed in two parts, each unmasked with its own seed
		int next = unmask("", 113, labels, 0);
		unmask("", 103, labels, next);
		menuLabels = labels;
		dataController = null;
	}
	
	public TableContextMenu (JTable table, AppState dataController) {
		TableContextMenu.dataController = dataController;
		TableContextMenu.installMouseListener(table, new JPopupMenu());
	}
	
	/**
	 * Clears the given menu and refills it from the selected row; the menu comes back empty when
	 * no AppContext3 is current or the cell is null. A candidate that is not a synset gets a
	 * display item, plus a synset item if it has a synset. A candidate that is a synset gets only
	 * the synset item, which points at itself.
	 */
	private static JPopupMenu buildMenu(JPopupMenu menu, JTable table) {
		menu.removeAll();
		final AppContext3 wc = AppContext3.current();
		int row = table.getSelectedRow();
		int col = 1;
		Object cellContent = table.getValueAt(row, col);		
		if ( wc == null || cellContent == null) {
			return menu;
		}
			
		String matcherText = String.valueOf(cellContent);
		final Candidate display_cand = Session.instance().lookup(matcherText);
		final Candidate synset_cand = display_cand.isSynset() ? display_cand : display_cand.getSynset();
			
		if ( !display_cand.isSynset()) {
			JMenuItem display = new JMenuItem(menuLabels[2]);
			display.setIcon(CollectionUtil.loadIcon(menuLabels[1]));
			display.addActionListener(arg0 -> wc.display(dataController, display_cand, null));
			menu.add(display);
		}
		
		if ( synset_cand != null) {
			JMenuItem synset = new JMenuItem(menuLabels[0]);
			synset.setIcon(CollectionUtil.loadIcon(menuLabels[3]));
			synset.addActionListener(arg0 -> wc.display(dataController, synset_cand, null));
			menu.add(synset);
		}
		return menu;
	}
	
	private static void installMouseListener(JTable table, JPopupMenu popup) {
		table.addMouseListener(new TablePopupListener(table));
	}

	/**
	 * Splits the packed text into length-prefixed chunks and unmasks each chunk
	 * with the seed and a position-dependent key; returns the next free index.
	 */
	private static int unmask(String packed, int seed, String[] out, int next) {
		int[] mask = {110, 96, 47, 9, 1, 92, 68};
		int length = packed.length();
		char chunkLength = '\u0016';
		int pos = -1;
		while (!packed.isEmpty()) { // the table is empty: the labels stay unset
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (seed ^ mask[j % 7]));
				j++;
			} while (j < chars.length);
			out[next++] = new String(chars).intern();
			if ((pos += chunkLength) >= length) {
				return next;
			}
			chunkLength = packed.charAt(pos);
		}
		return next;
	}

	/** Shows the row's menu where the table is right-clicked, on the row under the mouse. */
	private static class TablePopupListener extends java.awt.event.MouseAdapter {
		private final JTable table;

		TablePopupListener(JTable table) {
			this.table = table;
		}

		@Override
		public void mousePressed(java.awt.event.MouseEvent e) {
			showPopup(e);
		}

		@Override
		public void mouseReleased(java.awt.event.MouseEvent e) {
			showPopup(e);
		}

		/**
		 * Both press and release call this method because which of them is the popup trigger
		 * depends on the platform. A click below the last row gives row −1 and is ignored. The row
		 * is selected first so that buildMenu reads it, and an empty menu is never shown.
		 */
		private void showPopup(java.awt.event.MouseEvent e) {
			int row = table.rowAtPoint(e.getPoint());
			if (!e.isPopupTrigger() || row < 0) {
				return;
			}
			table.setRowSelectionInterval(row, row);
			JPopupMenu menu = buildMenu(new JPopupMenu(), table);
			if (menu.getComponentCount() > 0) {
				menu.show(table, e.getX(), e.getY());
			}
		}
	}
}
