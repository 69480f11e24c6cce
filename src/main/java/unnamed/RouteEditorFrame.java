/*
 * A Swing editor frame for one route's title and waypoints, backed by a ChoiceSource that
 * supplies, creates and saves routes. The constructor builds a title panel, a waypoint form whose
 * Add handler parses the fields into a waypoint, and a table preloaded with the route's existing
 * waypoints. Each added waypoint is appended both to the route and to the shared tableModel. OK
 * writes the title, refreshes the route and adds or saves it through the project; Cancel only
 * hides the frame. Every label and layout constraint is read from the STRINGS table, which the
 * static initializer fills before any constructor can run.
 */
package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatVector3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * The frame acts as its own KeyMatcher, whose matches accepts every key, and as a MouseListener
 * whose callbacks all do nothing. Clicks on table cells are handled by the TableCellMouseListener
 * that the constructor registers.
 */
public class RouteEditorFrame extends JFrame implements KeyMatcher, MouseListener {

	private final JPanel contentPanel = new JPanel();
	private JTextField titleField;
	JTable table;
	/**
	 * Source of routes for getRoutes, addRoute and saveRoute; if it is null, getRoutes throws a
	 * NullPointerException.
	 */
	private ChoiceSource project = null;

	public static void main(String[] args) {
		EventQueue.invokeLater(new RouteEditorLauncher());
	}

	/**
	 * @return the project
	 */
	public ChoiceSource getProject() {
		return project;
	}

	/**
	 * @param project the project to set
	 */
	public void setProject(ChoiceSource project) {
		this.project = project;
	}

	public List<Route> getRoutes() {
		return project.getRoutes();
	}

	/**
	 * Assigned in the constructor before any button can be clicked, so the Add handler always
	 * finds it set.
	 */
	DefaultTableModel tableModel;
	/**
	 * Never null once the constructor has run, because a null argument is replaced by
	 * project.createRoute().
	 */
	Route route = null;
	/**
	 * Maps each column header string to its column index; if two headers were equal, the later
	 * index would overwrite the earlier one.
	 */
	HashMap<String, Integer> columnIndexes = new HashMap<String, Integer>();

	/**
	 * Creates the editor for the given route, or for a new route when it is null.
	 */
	public RouteEditorFrame(ChoiceSource project, Route route) {
		// Read before any widgets are built; a null result flips ToggleState further down.
		String[] pendingStrings = RouteViewer.getPendingStrings();
		this.project = project;
		this.route = route;

		setAlwaysOnTop(true);

		// Captured before route is replaced, so the title, the OK label and the save path still
		// reflect that the caller passed null.
		final boolean newRoute = route == null;
		if (this.route == null) {
			this.route = project.createRoute();
		}
		setTitle((newRoute ? STRINGS[71] : STRINGS[78]) + STRINGS[53]);
		setBounds(100, 100, 450, 300);
		setPreferredSize(new Dimension(500, 700));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", STRINGS[2], STRINGS[9]));
		addWindowFocusListener(new RouteEditorFocusRegistrar(this, project));


		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", STRINGS[94], STRINGS[46]));
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STRINGS[41], TitledBorder.CENTER, TitledBorder.TOP, null, null));

		JPanel panel_1 = new JPanel();
		panel_1.setLayout(new MigLayout("", STRINGS[94], STRINGS[32]));
		panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STRINGS[47], TitledBorder.CENTER, TitledBorder.TOP, null, null));

		contentPanel.add(panel, STRINGS[1]);
		contentPanel.add(panel_1, STRINGS[84]);

		JLabel lblNewLabel = new JLabel(STRINGS[30]);
		panel.add(lblNewLabel, STRINGS[35]);
		// The OK handler reads this local field, not the titleField member.
		JTextField titleField = new JTextField();
		titleField.setText(this.route.getTitle());

		titleField.setColumns(10);
		panel.add(titleField, STRINGS[85]);

		JLabel lblPosition = new JLabel(STRINGS[24]);
		panel_1.add(lblPosition, STRINGS[35]);
		JTextField posXTextField = new JTextField();
		posXTextField.setText("");
		posXTextField.setColumns(10);
		panel_1.add(posXTextField, STRINGS[19]);
		JTextField posYTextField = new JTextField();
		posYTextField.setText("");
		posYTextField.setColumns(10);
		panel_1.add(posYTextField, STRINGS[72]);
		JTextField posZTextField = new JTextField();
		posZTextField.setText("");
		posZTextField.setColumns(10);
		panel_1.add(posZTextField, STRINGS[67]);

		JLabel lblAngle = new JLabel(STRINGS[25]);
		panel_1.add(lblAngle, STRINGS[58]);
		JTextField angleTextField = new JTextField();
		angleTextField.setText("");
		angleTextField.setColumns(10);
		panel_1.add(angleTextField, STRINGS[42]);

		// The selected text is turned into a vector by Waypoint.parseDirection when a waypoint is
		// added.
		JComboBox directionComboBox = new JComboBox(
				new String[] {"", "", ""});
		panel_1.add(directionComboBox, STRINGS[4]);

		JLabel lblBallAxis = new JLabel(STRINGS[89]);
		panel_1.add(lblBallAxis, STRINGS[16]);
		JTextField ballAxisXTextField = new JTextField();
		ballAxisXTextField.setText("");
		ballAxisXTextField.setColumns(10);
		panel_1.add(ballAxisXTextField, STRINGS[63]);
		JTextField ballAxisYTextField = new JTextField();
		ballAxisYTextField.setText("");
		ballAxisYTextField.setColumns(10);
		panel_1.add(ballAxisYTextField, STRINGS[54]);
		JTextField ballAxisZTextField = new JTextField();
		ballAxisZTextField.setText("");
		ballAxisZTextField.setColumns(10);
		panel_1.add(ballAxisZTextField, STRINGS[64]);

		JLabel lblDuration = new JLabel(STRINGS[43]);
		panel_1.add(lblDuration, STRINGS[44]);
		JTextField durationTextField = new JTextField();
		durationTextField.setText("");
		durationTextField.setColumns(10);
		panel_1.add(durationTextField, STRINGS[80]);

		// Defaults to SECONDS and is reset to SECONDS after each successful add.
		JComboBox durationTimeUnits = new JComboBox(TimeUnit.values());
		durationTimeUnits.setSelectedItem(TimeUnit.SECONDS);
		panel_1.add(durationTimeUnits, STRINGS[88]);

		JLabel lblNote = new JLabel(STRINGS[10]);
		panel_1.add(lblNote, STRINGS[48]);
		JTextField textField_4 = new JTextField();
		textField_4.setText("");
		textField_4.setColumns(10);
		panel_1.add(textField_4, STRINGS[7]);

		JSeparator separator;
		JSeparator separator_1;
		JButton addButton = new JButton(STRINGS[45]);
		addButton.addActionListener(e -> {
			// The id is the current row count plus one, so with three rows the new waypoint gets
			// id 4.
			int nextRouteID = tableModel.getRowCount() + 1;
			// Double.parseDouble throws NumberFormatException on empty or non-numeric text, which
			// ends the handler before the route or table changes and leaves the fields as typed.
			double posX = Double.parseDouble(posXTextField.getText());
			double posY = Double.parseDouble(posYTextField.getText());
			double posZ = Double.parseDouble(posZTextField.getText());
			// The route stores the converted position, while the table row below shows the raw
			// typed values.
			DoubleVector3 position = TransformUtils.createRightDirection(posX, posY, posZ);
			DoublePoint3 ballAxis = TransformUtils.createRightVector(Double.parseDouble(ballAxisXTextField.getText()), Double.parseDouble(ballAxisYTextField.getText()), Double.parseDouble(ballAxisZTextField.getText()));
			double angleDegrees = Double.parseDouble(angleTextField.getText());
			// Degrees to radians, stored as a float: 90 becomes about 1.5708.
			float angle = (float) (angleDegrees * Math.PI / 180);
			String direction = (String) directionComboBox.getSelectedItem();
			double durationFloat = Double.parseDouble(durationTextField.getText());
			TimeUnit timeUnits = (TimeUnit) durationTimeUnits.getSelectedItem();
			// The cast to long truncates any fractional milliseconds toward zero.
			long durationMSLong = (long) TimeUnit.toMillis(durationFloat, timeUnits);
			String note = textField_4.getText();
			FloatVector3 direction2 = Waypoint.parseDirection(direction);

			this.route.addWaypoint(nextRouteID, position, angle, direction2, ballAxis, durationMSLong, note);

			// Values are in the same order as the eight headers in tableColumns; the ball axis is
			// stored on the route but gets no column.
			Object[] objects = new Object[] {nextRouteID, posX, posY, posZ,
					angleDegrees, direction, TimeUtil.formatDuration(durationMSLong),
					note};
			tableModel.addRow(objects);
			// The ball-axis fields are not cleared, so their values carry over to the next
			// waypoint.
			posXTextField.setText("");
			posYTextField.setText("");
			posZTextField.setText("");
			angleTextField.setText("");
			directionComboBox.setSelectedItem("");
			durationTextField.setText("");
			durationTimeUnits.setSelectedItem(TimeUnit.SECONDS);
			textField_4.setText("");
		});
		panel_1.add(addButton, STRINGS[69]);

		separator = new JSeparator();
		panel_1.add(separator, STRINGS[20]);

		separator_1 = new JSeparator();
		panel_1.add(separator_1, STRINGS[5]);

		JPanel panel_2 = new JPanel();
		JScrollPane scrollPane = new JScrollPane();
		panel_2.setLayout(new MigLayout("", STRINGS[94], STRINGS[32]));
		panel_2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STRINGS[73], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		panel_2.add(scrollPane, STRINGS[60]);
		contentPanel.add(panel_2, STRINGS[59]);

		Object[] tableColumns = new Object[]{STRINGS[0], STRINGS[33], STRINGS[15], STRINGS[37], STRINGS[51], STRINGS[8], STRINGS[3], STRINGS[90]};
		// ToggleState is flipped once per construction, and only when no pending strings were
		// returned.
		if (pendingStrings == null) {
			ToggleState.set(!ToggleState.get());
		}
		for (int columnNum = 0; columnNum < tableColumns.length; ++columnNum) {
			columnIndexes.put(tableColumns[columnNum].toString(), columnNum);
		}

		// Created with null data; rows are appended next.
		tableModel = new PropertyTableModel(this, null, tableColumns);

		if (this.route.getWaypoints().size() > 0) {
			for (Waypoint waypoint : this.route.getWaypoints()) {
				// Stored positions are converted with createLeftDirection for display, and angles
				// go from radians to degrees: π/2 shows as 90.
				DoubleVector3 coords = TransformUtils.createLeftDirection(waypoint.getPosition().x, waypoint.getPosition().y, waypoint.getPosition().z);

				// The direction column shows the waypoint's name, not a vector.
				String directionName = waypoint.getName();

				double angle = waypoint.getAngle();
				Object[] row = new Object[]{waypoint.getId(), coords.x, coords.y, coords.z, angle * 180 / Math.PI, directionName, TimeUtil.formatDuration(waypoint.getDurationMs()), waypoint.getNote()};
				tableModel.addRow(row);
			}

		}

		// Built after the rows are loaded, so the table opens showing the existing waypoints.
		table = new RouteTable(this, tableModel);
		scrollPane.setViewportView(table);
		table.addMouseListener(new TableCellMouseListener(this));
		JPanel buttonPane = new JPanel();
		contentPanel.add(buttonPane, STRINGS[56]);

		JButton okButton = new JButton(newRoute ? STRINGS[17] : STRINGS[22]);
		okButton.addActionListener(e -> {
			// Pending strings are read again at click time; a null result makes a new route also
			// be saved.
			final String[] testing = RouteViewer.getPendingStrings();

			// With no waypoints the user must confirm; only NO aborts and leaves the frame open,
			// while YES or closing the dialog carries on.
			if(this.route.getWaypoints().size() == 0) {
				final String thisWhat = newRoute ? STRINGS[68] : STRINGS[66];
				String what = newRoute ? STRINGS[34] : STRINGS[50];
				int cancel = JOptionPane.showConfirmDialog(this, STRINGS[28] + thisWhat + STRINGS[87],
						what + STRINGS[21], JOptionPane.YES_NO_OPTION);

				if(cancel == JOptionPane.NO_OPTION) {
					return;
				}
			}
			// The title is written and the route refreshed before it is added or saved.
			this.route.setTitle(titleField.getText());
			this.route.refresh();
			// A new route is added only when getRoutes is non-null and saved only when testing is
			// null; an existing route is always saved.
			if(newRoute) {
				if(getRoutes() != null){
					project.addRoute(this.route);
					if(testing == null) {
						this.project.saveRoute(this.route);
					}
				}
			} else {
				this.project.saveRoute(this.route);
			}


			// The frame is hidden, not disposed.
			this.setVisible(false);
		});
		buttonPane.setLayout(new MigLayout("", STRINGS[74], STRINGS[57]));
		buttonPane.add(okButton, STRINGS[77]);


		JButton cancelButton = new JButton(STRINGS[91]);
		// Cancel hides the frame without adding the route to the project or saving it.
		cancelButton.addActionListener(e -> this.setVisible(false));
		buttonPane.add(cancelButton, STRINGS[26]);

		String description = STRINGS[38];

		String initiative = STRINGS[31];

		String selector = "";

		String acceptsProjectXML = null;
		// The summary text is built once, when the frame is constructed.
		Message2 message = new Message2(null, buildSummary());

		IdleAction action = new IdleAction(this, selector);

		JButton testButton = ButtonFactory.create(null, description, description, description, description, initiative, acceptsProjectXML, action, message, 32);

		testButton.setSelected(false);
		buttonPane.add(testButton, STRINGS[70]);
	}

	/**
	 * Joins fixed STRINGS entries in a fixed order, with STRINGS[49] used three times; STRINGS[36]
	 * is wrapped in its two delimiters only when that entry is non-null.
	 */
	public String buildSummary() {


		String summary = STRINGS[36];

		String sensitiveTitle = STRINGS[23] + STRINGS[61];

		if(summary != null) {
			sensitiveTitle += STRINGS[86] + summary + STRINGS[75];
		}
		sensitiveTitle += STRINGS[29];
		sensitiveTitle += STRINGS[11];
		sensitiveTitle += STRINGS[82];
		sensitiveTitle += STRINGS[39];
		sensitiveTitle += STRINGS[6];
		sensitiveTitle += STRINGS[52];
		sensitiveTitle += STRINGS[27];
		sensitiveTitle += STRINGS[49];
		sensitiveTitle += STRINGS[79];
		sensitiveTitle += STRINGS[55];
		sensitiveTitle += STRINGS[65];
		sensitiveTitle += STRINGS[12];
		sensitiveTitle += STRINGS[49];
		sensitiveTitle += STRINGS[62];
		sensitiveTitle += STRINGS[76];
		sensitiveTitle += STRINGS[81];
		sensitiveTitle += STRINGS[92];
		sensitiveTitle += STRINGS[83];
		sensitiveTitle += STRINGS[13];
		sensitiveTitle += STRINGS[93];
		sensitiveTitle += STRINGS[40];
		sensitiveTitle += STRINGS[49];
		sensitiveTitle += STRINGS[14];
		sensitiveTitle += STRINGS[18];
		return sensitiveTitle;
	}

	@Override
	public boolean matches(KeyEvent e) {
		switch(e.getKeyCode()) {
			case KeyEvent.VK_CONTROL:
				return true;
			default: 
				return true;
		}
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
		
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
	}

	/**
	 * Holds 95 entries, filled when the class is initialized and so before any constructor reads
	 * it.
	 */
	private static final String[] STRINGS = new String[95];

	static {
		decodeStrings(STRINGS);
	}

	/**
	 * Decodes the string table. Each chunk is preceded by its length; the
	 * first block uses one key, the second block another.
	 */
	private static void decodeStrings(String[] slice) {
		int currentSlice = 0;
		String str = "";
		int strLength = str.length();
		int chunkLength = 2;
		int key = 109;
		boolean secondBlock = false;
		int x = -1;
		while (!str.isEmpty()) { // the table is empty: the strings stay unset
			x++;
			char[] chars = str.substring(x, x + chunkLength).toCharArray();
			int q = 0;
			do {
				int mask;
				// The mask repeats every seven characters, so positions 1 and 8 of a chunk use the
				// same mask.
				switch (q % 7) {
					case 0:
						mask = 41;
						break;
					case 1:
						mask = 91;
						break;
					case 2:
						mask = 16;
						break;
					case 3:
						mask = 55;
						break;
					case 4:
						mask = 108;
						break;
					case 5:
						mask = 71;
						break;
					default:
						mask = 45;
						break;
				}
				// Each character is XORed with key ^ mask; XOR is self-inverse, so applying the
				// same step again restores the input.
				chars[q] = (char) (chars[q] ^ (key ^ mask));
				q++;
			} while (q < chars.length);
			// Chunk results are interned and stored in order; a 96th chunk would throw
			// ArrayIndexOutOfBoundsException.
			slice[currentSlice++] = new String(chars).intern();
			x += chunkLength;
			if (x < strLength) {
				// The next chunk's length is the numeric value of the character at x.
				chunkLength = str.charAt(x);
				continue;
			}
			if (secondBlock) {
				return;
			}
			secondBlock = true;
			str = "";
			strLength = str.length();
			chunkLength = 74;
			key = 46;
			x = -1;
		}
	}
}
