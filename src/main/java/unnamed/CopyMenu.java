package unnamed;

import geom.FloatPoint3;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.function.IntFunction;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class CopyMenu {
	private static final String[] strings;

	// Decodes the string table: two blocks of length-prefixed chunks, each XOR-ed with the block's key
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		int chunkLength = 4;
		int pos = -1;
		int key = 73;
		boolean lastBlock = false;

		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;

			do {
				int mask;

				switch (index % 7) {
					case 0:
						mask = 26;
						break;
					case 1:
						mask = 44;
						break;
					case 2:
						mask = 9;
						break;
					case 3:
						mask = 31;
						break;
					case 4:
						mask = 40;
						break;
					case 5:
						mask = 59;
						break;
					default:
						mask = 106;
						break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}

			if (lastBlock) {
				break;
			}

			data = "";
			dataLength = "".length();
			chunkLength = 2;
			pos = -1;
			key = 79;
			lastBlock = true;
		}

		strings = decoded;
	}

	public static boolean stripMarkup = true;
	public static boolean collapseSpaces = false;

	public static String toTabText(FloatPoint3 v) {
		String str = Numeric.format(v);

		return str;
	}

	/**
	 * Cleans text using the current stripMarkup and collapseSpaces settings.
	 */
	public static String cleanText(String text) {
		return normalizeText(text, stripMarkup, collapseSpaces);
	}

	public static String normalizeText(String text, boolean stripMarkup, boolean collapseSpaces) {
		if (stripMarkup) {
			text = text.replaceAll(LengthUnit.instance().pattern(), "");
		}

		if (collapseSpaces) {
			text = text.replace("", "");
		}

		String cleaned = text.trim().replaceAll("", "");
		cleaned = cleaned.replaceAll("", " ");
		cleaned = cleaned.replaceAll(strings[3], " ");
		cleaned = cleaned.replaceAll(strings[7], " ");
		cleaned = cleaned.replaceAll(" ", "\t");
		return cleaned;
	}

	/**
	 * Constructs a new copyMenu.
	 *
	 * @param field  Field to attach menu to
	 * @param title  string to be displayed on the "copy" button
	 * @param prefix text put before the copied value
	 */
	public CopyMenu(final JTextField field, String title, final String prefix) {
		final JPopupMenu copyMenu = new JPopupMenu();
		attachComponentMenu(field, copyMenu);
		JMenuItem copyItem = new JMenuItem(title);
		copyItem.addActionListener(e -> {
			int mode = ComponentBinder.mode();
			String s = cleanText(field.getText());
			StringSelection ss;

			if (prefix.equals("")) {
				ss = new StringSelection(s);

				if (mode == 0) {
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
					return;
				}
			}

			ss = new StringSelection(prefix + "\t" + s);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
		});
		copyMenu.add(copyItem);
	}

	/**
	 * Constructs a new copyMenu.
	 *
	 * @param archive TextArea to attach menu to
	 * @param title   string to be displayed on the "copy" button
	 * @param prefix  text put before the copied value
	 */
	public CopyMenu(final JTextArea archive, String title, final String prefix) {
		final JPopupMenu copyMenu = new JPopupMenu();
		attachComponentMenu(archive, copyMenu);
		JMenuItem copyItem = new JMenuItem(title);
		copyItem.addActionListener(e -> {
			int a = ComponentBinder.mode();
			String s = archive.getText();
			StringSelection ss;

			if (prefix.equals("")) {
				ss = new StringSelection(s);

				if (a == 0) {
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
					return;
				}
			}

			ss = new StringSelection(prefix + "\t" + s);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
		});
		copyMenu.add(copyItem);
	}

	/**
	 * Constructs a new copyMenu.
	 *
	 * @param label   Label to attach menu to
	 * @param title   string to be displayed on the "copy" button
	 * @param prefix  text the copied value is cut to start at
	 * @param tooltip whether to copy the tooltip instead of the label text
	 */
	public CopyMenu(final JLabel label, String title, final String prefix, final boolean tooltip) {
		final JPopupMenu copyMenu = new JPopupMenu();
		attachComponentMenu(label, copyMenu);

		JMenuItem copyItem = new JMenuItem(title);
		copyItem.addActionListener(
				e -> {
					int mode = ComponentBinder.mode();
					String s;

					if (tooltip) {
						s = label.getToolTipText();

						if (mode != 0) {
							s = label.getText();
						}
					} else {
						s = label.getText();
					}

					s = s.replace(strings[4], "").replace(strings[5], "").replace(strings[0], "\n");

					if (prefix != null && prefix.equals("") && s.contains(prefix)) {
						s = s.substring(s.indexOf(prefix));
					}

					StringSelection ss = new StringSelection(s);
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
				});
		copyMenu.add(copyItem);
	}

	/**
	 * Attach a menu to the given JTable that copies the contents of a row to the clipboard returned by getBundle(row)
	 *
	 * @param table     Table to attach menu to
	 * @param getBundle Reference to function that returns the value of a row
	 * @param prefixes  text the copy of all rows starts with
	 */
	public static void addTableMenu(JTable table, IntFunction<FloatPoint3> getBundle, String prefixes) {
		JPopupMenu popupMenu = new JPopupMenu();
		attachTableMenu(table, popupMenu);
		// Create the copy menu item
		JMenuItem copySingle = new JMenuItem(BundledMessage.lookupOrDefault(strings[1]));
		copySingle.addActionListener(
				(ActionEvent e) -> {
					FloatPoint3 v = getBundle.apply(table.getSelectedRow());
					ClipboardAccess.copy(v);
				});

		popupMenu.add(copySingle);
		// Create the copy all menu item
		JMenuItem copyAll = new JMenuItem(BundledMessage.lookupOrDefault(strings[2]));
		copyAll.addActionListener(
				e -> {
					int state = ComponentBinder.state();
					DefaultTableModel dtm = (DefaultTableModel) table.getModel();
					int rowCount = dtm.getRowCount();
					StringBuilder ss = new StringBuilder(prefixes);
					int x = 0;
					boolean check = state != 0;

					while (!check || x < rowCount) {
						FloatPoint3 v = getBundle.apply(x);
						ss.append(String.format(strings[6]));
						ss.append(toTabText(v));
						x++;
						check = true;
					}

					ClipboardAccess.copy(ss.toString());
				});
		popupMenu.add(copyAll);
	}

	protected static void attachTableMenu(JTable table, JPopupMenu popupMenu) {
		TableMouseListener adapter = new TableMouseListener(table, popupMenu);
		table.addMouseListener(adapter);
	}

	protected static void attachComponentMenu(Component comp, JPopupMenu menu) {
		comp.addMouseListener(new ComponentMouseListener(menu));
	}
}
