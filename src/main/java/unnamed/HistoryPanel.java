/*
 * A history view that lists the account's modifier Transactions in a table and lets the user add
 * new ones. The constructor titles the input and options panels and then calls buildUi.
 * buildOptionsPanel lays out a measure row, a recurring checkbox, start and end picker buttons and
 * an add button. The add button reads those controls, builds a Transaction, appends it to
 * account.getModifiers() and adds a matching row to tableModel. populateRows fills the table from
 * that same list, so the list and the table are meant to stay in step.
 */
package unnamed;

import java.awt.Color;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.Surface;
import net.miginfocom.swing.MigLayout;

@SuppressWarnings("unused")
public class HistoryPanel extends EntryManagerFrame {
	public HistoryPanel(String title, AppContext2 account, SceneNode4 tabs) {
		super(title, account, tabs);

		inputPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[10],
				TitledBorder.CENTER, TitledBorder.TOP, null, null));
		optionsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
				strings[21], TitledBorder.CENTER, TitledBorder.TOP, null, null));

		buildUi();
	}

	@Override
	protected void buildOptionsPanel() {
		// The Surface is built from the account's local transform, and matrix is a second
		// reference to the same object, which is handed to the measure row.
		Surface surface = new Surface(account.getLocalTransform());
		Surface matrix = surface;
		// The row counter starts at 5 and is shared with the helper and the checkbox toggle. Its
		// current value is concatenated into the MigLayout cell constraints below.
		AtomicInteger numPreds = new AtomicInteger(5);
		InputField wf = TimeUtil.addMeasureRow(optionsPanel, strings[5], strings[3], matrix, numPreds);
		wf.refresh();
		wf.setEnabled(true);
		wf.setSelected(true);
		JPanel xbox = new JPanel();
		xbox.setLayout(new MigLayout("", strings[11], strings[14]));
		JLabel lblTimeSpan = new JLabel(strings[7]);
		optionsPanel.add(lblTimeSpan, strings[12] + numPreds + strings[22]);
		lblTimeSpan.setToolTipText(buildTooltip());
		recurringBox = new JCheckBox(strings[2], true);
		optionsPanel.add(recurringBox, strings[17] + numPreds + strings[15]);
		// The toggle receives the button panel and the row counter, so it can act on xbox relative
		// to the current row.
		recurringBox.addActionListener(new CheckBoxPanelToggle(this, xbox, numPreds));
		JButton btnStartPicker = new JButton(strings[6]);
		btnStartPicker.addActionListener(event -> startPicker.setVisible(true));
		xbox.add(btnStartPicker, strings[8]);
		JButton btnEndPicker = new JButton(strings[24]);
		btnEndPicker.addActionListener(event -> endPicker.setVisible(true));
		xbox.add(btnEndPicker, strings[20]);
		JButton subtact = new JButton(strings[18]);
		// Every value is read when the button is clicked, not when the panel is built, so the
		// latest field text, checkbox state and picker dates are used.
		subtact.addActionListener(event -> {
			String x = wf.field.getText();
			boolean y = recurringBox.isSelected();
			Date nx = startPicker.getDate();
			long z = nx.getTime();
			Date mx = endPicker.getDate();
			long a = mx.getTime();
			Surface sm = wf.matrix;
			// The id is the list size plus one, turned into a string. For example, with 3 existing
			// modifiers the new id is "4".
			String s = account.getModifiers().size() + 1 + "";
			long nix = account.getDate().getTimeInMillis();
			Transaction sum = new Transaction(s, x, sm, nix, y, z, a);
			account.getModifiers().add(sum);
			// The six cells follow the column order of getColumnNames: id, name, surface,
			// duration, start and end.
			Object[] aa = new Object[6];
			aa[0] = sum.getId();
			aa[1] = sum.getName();
			aa[2] = sum.getSurface().toString();
			aa[3] = TimeUtil.formatDuration(sum.getDuration());
			aa[4] = DateUtils.formatDateWith(new Date(sum.getStart()), strings[23]);
			aa[5] = DateUtils.formatDateWith(new Date(sum.getEnd()), strings[1]);
			tableModel.addRow(aa);
		});
		// Moves the add button two rows below the counter's current value. If the counter is still
		// 5, the button goes on row 7.
		numPreds.set(numPreds.get() + 2);
		optionsPanel.add(subtact, strings[25] + numPreds + strings[13] + numPreds + strings[15]);
	}

	@Override
	protected Object[] getColumnNames() {
		return new Object[] { strings[9], strings[19], strings[4], strings[0], strings[26], strings[16] };
	}

	@Override
	protected void populateRows() {
		String[] strs = EntryManagerFrame.getSharedStrings();
		if (account.getModifiers().size() > 0) {
			// Each modifier gives one six-cell row. With an empty list the loop adds nothing.
			for (Transaction factor : account.getModifiers()) {
				Object[] aa = new Object[6];
				aa[0] = factor.getId();
				aa[1] = factor.getName();
				aa[2] = factor.getSurface().toString();
				aa[3] = TimeUtil.formatDuration(factor.getDuration());
				aa[4] = DateUtils.formatDateWith(new Date(factor.getStart()), strings[1]);
				aa[5] = DateUtils.formatDateWith(new Date(factor.getEnd()), strings[1]);
				tableModel.addRow(aa);
			}
		}
	}

	private static final String strings[];
	// decodes the string table: length-prefixed chunks, each XORed with a key and a 7-step mask
	static {
		String[] decoded = new String[27];
		int index = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 5;
		int key = 56;
		boolean lastPart = false;
		int pos = -1;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 91;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 10;
					break;
				case 4:
					mask = 5;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 29;
				}
				chars[j] ^= (key ^ mask);
				j++;
			} while (j < chars.length);
			decoded[index++] = new String(chars).intern();
			// The character just after a chunk holds the length of the next chunk, and the pos++
			// at the top of the loop steps past it.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// The second block is the last one, so reaching its end stops decoding.
			if (lastPart)
				break;
			// switch over to the second encoded block
			data = "";
			dataLength = data.length();
			chunkLength = 7;
			key = 18;
			lastPart = true;
			pos = -1;
		}
		strings = decoded;
	}

}
