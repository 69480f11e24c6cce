/*
 * Builds a Swing panel laid out with MigLayout: a position area of toggle buttons, a group area
 * with name, value, amount and code fields, a map view set to a fixed 3D point, a five-column
 * table in a scroll pane and a row of navigation labels. The constructor calls the builder methods
 * in a fixed order, and each one adds its own sub-panel, so that call order is the order in which
 * components are added. Most label texts and layout constraints are read from the static strings
 * array filled by the class initializer. The flags that addGroup fetches from Callback are handed
 * back to the constructor, which flips Flags4's enabled state when they are non-null.
 */
package unnamed;

import geom.ClickEvent;
import geom.DoublePoint3;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class Py extends JPanel {
	/**
	 * Has 83 slots, and the builder methods read indexes 0 through 82.
	 */
	private static final String[] strings;
	private static final long serialVersionUID = 1L;
	private static int initialValue;
	private JTextField amountField;
	private JTextField codeField;
	private JTextField nameField;
	/**
	 * Set to this panel as the constructor's first step.
	 */
	Py self;
	private JTextField valueField;
	private JTable table;

	static {
		// Decodes the string table: two blocks of length-prefixed segments,
		// XOR-keyed with 100 for the first block and 71 for the second.
		String[] dst = new String[83];
		// Number of segments stored so far, which is also the next free slot in dst.
		int cnt = 0;
		String src = "";
		int len = src.length();
		// Length of the first segment; every later length is read from the character just after
		// the previous segment.
		int sz = 10;
		// Starts at -1 because the loop adds one before each substring, so the first segment
		// begins at index 0.
		int p = -1;
		int offs = 100;
		boolean secondBlock = false;
		while (!src.isEmpty()) { // the table is empty: the strings stay unset
			// Steps past the length character. With sz 10 the first pass reads indexes 0 to 9 and
			// leaves p at 10, so the next pass starts at 11 and reads charAt(10) characters.
			p += 1;
			String substring = src.substring(p, p + sz);
			char[] buff = substring.toCharArray();
			int i = 0;
			do {
				// The key for each character is offs XORed with one of seven constants, chosen by
				// i % 7. For i = 8, i % 7 is 1, so the character is XORed with offs ^ 86.
				buff[i] ^= offs ^ ((i % 7) == 0 ? 37 : (i % 7) == 1 ? 86
						: (i % 7) == 2 ? 126 : (i % 7) == 3 ? 40 : (i % 7) == 4 ? 20 : (i % 7) == 5 ? 49 : 78);
				i++;
			} while (i < buff.length);
			String asm = new String(buff);
			// Interning makes equal decoded strings share one instance.
			asm = asm.intern();
			dst[cnt++] = asm;
			p += sz;
			// While characters remain, the character at p gives the next segment's length.
			if (p < len) {
				sz = src.charAt(p);
				continue;
			}
			// Both blocks have been read, so decoding stops.
			if (secondBlock) {
				break;
			}
			// Switches to the second block: a new source, first length 19, base key 71 and
			// position reset.
			src = "";
			len = src.length();
			sz = 19;
			p = -1;
			offs = 71;
			secondBlock = true;
		}
		strings = dst;
		initialValue = 400;
	}

	/**
	 * Create the panel.
	 */
	public Py() {
		self = this;

		// The three arguments are MigLayout's layout, column and row constraints.
		setLayout(new MigLayout(strings[4], strings[68], strings[19]));

		JPanel panel = new JPanel();
		add(panel, strings[32]);
		panel.setLayout(new MigLayout(strings[29], strings[0], strings[78]));
		// Both position builders add into the inner panel, not into this one.
		addPosition(panel);
		addPositionTB(panel);
		JCheckBox chckbxExclusiv = new JCheckBox(strings[27]);
		panel.add(chckbxExclusiv, strings[65]);
		// addGroup has to run before addMap, addTable and addTabNavi, because add order decides
		// where MigLayout places each sub-panel.
		int[] flags = addGroup();
		addMap();
		addTable();
		addTabNavi();
		// Non-null flags invert the current enabled state of Flags4. Null flags leave it as it is.
		if (flags != null) {
			Flags4.setEnabled(!Flags4.isEnabled());
		}
	}

	private void addPosition(JPanel pos) {
		JPanel panel_1 = new JPanel();
		pos.add(panel_1, strings[62]);
		// Has no text, and this method attaches no listener to it.
		JToggleButton tglbtnX = new JToggleButton("");
		panel_1.add(tglbtnX);
	}

	private void addPositionTB(JPanel pos) {
		JPanel panel_2 = new JPanel();
		pos.add(panel_2, strings[61]);
		// The empty first argument means no layout-level constraints.
		panel_2.setLayout(new MigLayout("", strings[25], strings[52]));

		JToggleButton tglbtnX_1 = new JToggleButton("");
		panel_2.add(tglbtnX_1, strings[15]);

		JToggleButton tglbtnY = new JToggleButton("");
		panel_2.add(tglbtnY, strings[41]);

		JToggleButton tglbtnZ = new JToggleButton("");
		panel_2.add(tglbtnZ, strings[6]);

		JButton btnNewButton = new JButton("");
		panel_2.add(btnNewButton, strings[59]);
	}

	private int[] addGroup() {
		JPanel panel_3 = new JPanel();
		panel_3.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		add(panel_3, strings[67]);
		panel_3.setLayout(new MigLayout("", strings[54], strings[7]));

		JPanel panel = new JPanel();
		panel_3.add(panel, strings[37]);
		panel.setLayout(new MigLayout(strings[29], strings[8], strings[45]));

		JLabel lblNewLabel = new JLabel(strings[60]);
		panel.add(lblNewLabel, strings[12]);

		nameField = new JTextField();
		panel.add(nameField, strings[57]);
		nameField.setColumns(10);

		JPanel panel_1 = new JPanel();
		// Fetched here and returned unchanged. Nothing else in this method reads the flags.
		int[] flags = Callback.getFlags();
		panel_3.add(panel_1, strings[21]);
		panel_1.setLayout(new MigLayout(strings[29], strings[30], strings[14]));

		JLabel lblNewLabel_1 = new JLabel(strings[18]);
		panel_1.add(lblNewLabel_1, strings[53]);

		valueField = new JTextField();
		valueField.setColumns(10);
		panel_1.add(valueField, strings[69]);
		// These three sub-panels go into panel_3, after the name and value panels.
		addPart(panel_3);
		addTaskBar(panel_3);
		addTaskPosition(panel_3);
		return flags;
	}

	private void addPart(JPanel part) {
		JPanel panel_1 = new JPanel();
		part.add(panel_1, strings[47]);
		panel_1.setLayout(new MigLayout(strings[29], strings[30], strings[13]));

		JPanel panel_8 = new JPanel();
		panel_1.add(panel_8, strings[74]);
		panel_8.setLayout(new MigLayout(strings[29], strings[1], strings[10]));

		JLabel lblDetail = new JLabel(strings[2]);
		panel_8.add(lblDetail, strings[38]);

		// With no margin, border, content fill or focus painting, only the icon shows. The icon
		// changes to the selected icon while the button is toggled on.
		JToggleButton toolBarButton = new JToggleButton("");
		toolBarButton.setHorizontalTextPosition(SwingConstants.LEFT);
		toolBarButton.setHorizontalAlignment(SwingConstants.RIGHT);
		toolBarButton.setMargin(new Insets(0, 0, 0, 0));
		toolBarButton.setBorderPainted(false);
		toolBarButton.setFocusPainted(false);
		toolBarButton.setContentAreaFilled(false);
		toolBarButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		toolBarButton.setIcon(IconLoader.getIcon(strings[9], strings[46], 16));
		toolBarButton.setSelectedIcon(IconLoader.getIcon(strings[22], strings[55], 16));
		panel_8.add(toolBarButton, strings[73]);

		amountField = new JTextField();
		panel_1.add(amountField, strings[58]);
		amountField.setColumns(10);
	}

	private void addTaskBar(JPanel part) {
		JPanel panel_2 = new JPanel();
		part.add(panel_2, strings[23]);
		panel_2.setLayout(new MigLayout(strings[29], strings[30], strings[5]));

		JPanel panel_8 = new JPanel();
		panel_2.add(panel_8, strings[74]);
		panel_8.setLayout(new MigLayout(strings[29], strings[80], strings[48]));

		JLabel lblTaskbarText = new JLabel(strings[3]);
		lblTaskbarText.setHorizontalAlignment(SwingConstants.LEFT);
		panel_8.add(lblTaskbarText, strings[34]);

		JToggleButton task = new JToggleButton("");
		task.setMargin(new Insets(0, 0, 0, 0));
		task.setHorizontalTextPosition(SwingConstants.LEFT);
		task.setHorizontalAlignment(SwingConstants.RIGHT);
		task.setFocusPainted(false);
		task.setContentAreaFilled(false);
		task.setBorderPainted(false);
		task.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		task.setIcon(IconLoader.getIcon(strings[22], strings[16], 16));
		task.setSelectedIcon(IconLoader.getIcon(strings[22], strings[26], 16));
		panel_8.add(task, strings[82]);

		// Starts out holding strings[33] and has a gray line border, unlike the text fields around
		// it.
		JTextArea csv2 = new JTextArea();
		csv2.setText(strings[33]);
		csv2.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		panel_2.add(csv2, strings[58]);
	}

	private void addTaskPosition(JPanel pos) {
		JPanel panel_3 = new JPanel();
		pos.add(panel_3, strings[75]);
		panel_3.setLayout(new MigLayout(strings[29], strings[30], strings[17]));

		JLabel lblDimenision = new JLabel(strings[63]);
		panel_3.add(lblDimenision, strings[28]);

		codeField = new JTextField();
		panel_3.add(codeField, strings[39]);
		codeField.setColumns(10);

		// This method gives the button no action.
		JButton btnNewButton = new JButton(strings[72]);
		panel_3.add(btnNewButton, strings[24]);
	}

	private void addMap() {
		JPanel panel_4 = new JPanel();
		add(panel_4, strings[76]);
		panel_4.setLayout(new MigLayout("", strings[30], strings[14]));

		JLabel lblTextLabel = new JLabel(strings[77]);
		panel_4.add(lblTextLabel, strings[51]);

		// Built with an empty message and the POSITION3 property type, with editing enabled.
		MapPanel po = new MapPanel(Message2.EMPTY, false, PropertyType.POSITION3, EditMode.ENABLED, null);
		panel_4.add(po, strings[58]);
		// A fixed 3D point is set after the map has been added, so it shows that position from the
		// start.
		po.setPoint((ClickEvent) new DoublePoint3(500480.123, 600879.345, 7000.678));
	}

	private void addTable() {
		JPanel panel_5 = new JPanel();
		add(panel_5, strings[42]);
		panel_5.setLayout(new MigLayout("", strings[54], strings[54]));

		JScrollPane scrollPane = new JScrollPane();
		panel_5.add(scrollPane, strings[74]);

		table = new JTable();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setBackground(SystemColor.controlLtHighlight);
		table.setBorder(null);
		table.setCellSelectionEnabled(true);
		// Four rows of five columns. Every cell starts null except the last cell of the first row,
		// which is an empty string.
		table.setModel(new ByteColumnTableModel(this, new Object[][] { { null, null, null, null, "" },
				{ null, null, null, null, null }, { null, null, null, null, null }, { null, null, null, null, null }, },
				new String[] { strings[49], strings[79], strings[40], strings[70], strings[44] }));
		// Minimum, maximum and preferred widths are all 25, so column 0 stays exactly 25 pixels
		// wide.
		table.getColumnModel().getColumn(0).setPreferredWidth(25);
		table.getColumnModel().getColumn(0).setMinWidth(25);
		table.getColumnModel().getColumn(0).setMaxWidth(25);
		table.getColumnModel().getColumn(1).setPreferredWidth(60);
		table.getColumnModel().getColumn(2).setPreferredWidth(150);
		table.getColumnModel().getColumn(2).setMinWidth(60);
		// Column 4 cannot be resized by the user and stays between 25 and 40 pixels. Column 3
		// keeps the default sizing.
		table.getColumnModel().getColumn(4).setResizable(false);
		table.getColumnModel().getColumn(4).setPreferredWidth(40);
		table.getColumnModel().getColumn(4).setMinWidth(25);
		table.getColumnModel().getColumn(4).setMaxWidth(40);
		// Putting the table in the viewport last means it is shown after all column settings are
		// in place.
		scrollPane.setViewportView(table);
	}

	private void addTabNavi() {
		JPanel panel_6 = new JPanel();
		add(panel_6, strings[31]);
		panel_6.setLayout(new MigLayout("", strings[50], strings[20]));

		// Each label's place in the row comes from its constraint string, not from the number in
		// its variable name.
		JLabel lblNavi_1 = new JLabel(strings[43]);
		panel_6.add(lblNavi_1, strings[51]);

		JLabel lblNavi_2 = new JLabel(strings[36]);
		panel_6.add(lblNavi_2, strings[71]);

		JLabel lblNavi_4 = new JLabel(strings[56]);
		panel_6.add(lblNavi_4, strings[11]);

		JLabel lblNavi_3 = new JLabel(strings[35]);
		panel_6.add(lblNavi_3, strings[66]);

		JLabel lblNavi_5 = new JLabel(strings[81]);
		panel_6.add(lblNavi_5, strings[64]);

	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Queues the startup task on the event dispatch thread, so all Swing work begins there.
		EventQueue.invokeLater(new StartupTask());
	}
}
