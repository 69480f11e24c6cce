/*
 * Shows a modal, non-resizable list. Each given string is looked up through
 * licenseManager.getFeatureObject, wrapped in a TextRow and followed by a JSeparator inside a
 * vertically scrolling panel. An OK button disposes the dialog. The constructor stores the items
 * before buildLayout, which sizes the window and calls createItemsPane to build the rows. Both
 * sizing steps branch on whether the dialog has a parent and on whether RuntimeFlags.getFlags()
 * returns null. Titles and layout constraints come from the static strings table.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class StringListDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;

	private List<String> items;
	
	public StringListDialog(final JFrame owner, final LicenseManager3 licenseManager, final String...items) {
		// Arrays.asList wraps the varargs array as a fixed-size list for the list-based
		// constructor.
		this(owner, licenseManager, Arrays.asList(items));
	}
	
	public StringListDialog(final JFrame owner, final LicenseManager3 licenseManager, final List<String> items) {
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		RuntimeFlags.getFlags();
		// Must be set before buildLayout, because createItemsPane iterates this list.
		this.items = items;
		buildLayout(licenseManager);
		if (Flags4.isLocked()) {
			RuntimeFlags.setFlags(new int[1]);
		}
	}
	
	private void buildLayout(final LicenseManager3 licenseManager) {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		final int[] guard = RuntimeFlags.getFlags();
		setTitle(strings[10]);
		getContentPane().setLayout(new MigLayout("", strings[1], strings[2]));
		setResizable(false);

		// With a parent, the dialog starts at the parent's origin and is capped at half the
		// parent's size, so a 1000x800 parent gives 500x400. A null guard keeps that. Otherwise,
		// or when there is no parent, the fixed bounds and the 512x512 cap below apply.
		sizing: {
			if (getParent() != null) {
				setBounds(getParent().getX(), getParent().getY(), 356, 356);
				setMaximumSize(new Dimension(getParent().getWidth() / 2, getParent().getHeight() / 2));
				if (guard == null) {
					break sizing;
				}
			}
			setBounds(100, 100, 356, 356);
			setMaximumSize(new Dimension(512, 512));
		}
		JScrollPane itemsPane = createItemsPane(licenseManager);
		getContentPane().add(itemsPane, strings[7]);

		JButton btnOk = new JButton(strings[9]);
		
		btnOk.addActionListener(event -> dispose());
		getContentPane().add(btnOk, strings[6]);
		pack();
	}
	
	private JScrollPane createItemsPane(final LicenseManager3 licenseManager) {
		final JPanel itemsPanel = new JPanel();
		final int[] guard = RuntimeFlags.getFlags();
		final StringBuilder builder = new StringBuilder();
		builder.append(strings[8]);
		// The row constraint gets one strings[0] per item, three for three items. A non-null guard
		// pre-adds one and starts i at 1, which changes the count only for an empty list.
		int i = 0;
		if (guard != null) {
			builder.append(strings[0]);
			i++;
		}
		for (; i < items.size(); i++) {
			builder.append(strings[0]);
		}
		itemsPanel.setLayout(new MigLayout("", strings[4], builder.toString()));
		int panelIndex = 0;
		final Iterator<String> iterator = items.iterator();
		boolean skipHasNext = guard != null;
		while (skipHasNext || iterator.hasNext()) {
			skipHasNext = false;
			final String item = iterator.next();
			final TextRow textRow = new TextRow(licenseManager.getFeatureObject(item));
			// panelIndex rises twice per item, so item k is formatted with 2k and its separator
			// with 2k+1.
			itemsPanel.add(textRow, String.format(strings[5], panelIndex++));
			
			itemsPanel.add(new JSeparator(), String.format(strings[3], panelIndex++));
		}
		JScrollPane scrollPane = new JScrollPane(itemsPanel);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// With a parent, the pane may use the parent's full width and half its height. A non-null
		// guard, or no parent, falls back to 356x356.
		if (getParent() != null) {
			scrollPane.setMaximumSize(new Dimension(getParent().getWidth(), getParent().getHeight() / 2));
			if (guard == null) {
				return scrollPane;
			}
		}
		scrollPane.setMaximumSize(new Dimension(356, 356));
		return scrollPane;
	}

	private static final String[] strings;

	// Decodes the string table from two packed blocks; each entry after the first is prefixed by its length
	static {
		// Uses the same decoding steps as PasswordDialog, here filling 11 entries with first
		// lengths 4 and 6 and salts 120 and 78.
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 4;
		int position = -1;
		int salt = 120;
		boolean secondBlock = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 24;
						break;
					case 1:
						mask = 89;
						break;
					case 2:
						mask = 83;
						break;
					case 3:
						mask = 108;
						break;
					case 4:
						mask = 27;
						break;
					case 5:
						mask = 49;
						break;
					default:
						mask = 118;
						break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			packed = "";
			packedLength = packed.length();
			segmentLength = 6;
			position = -1;
			salt = 78;
		}
		strings = decoded;
	}

}
