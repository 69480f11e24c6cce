package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

/**
 * A table panel in which the user types a regular expression that filters the rows (on the first column), switches
 * sorting on and off with a check box, and sees the view and model index of the selected row. Its rows are the
 * program's system properties.
 */
public class PgPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	final JXTable table;
	final JLabel label = new JLabel(" ");
	final JTextField filterField = new JTextField(20);
	final JCheckBox sortBox = new JCheckBox();
	private final RowFilterAction filterAction;

	public PgPanel() {
		super(new BorderLayout());
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Value" }, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				// Every cell is read-only, so the properties are shown and never edited.
				return false;
			}
		};
		// A TreeMap sorts the keys, so rows come in name order. String.valueOf turns non-string
		// keys and values into text.
		Map<String, String> properties = new TreeMap<>();
		System.getProperties().forEach((key, value) -> properties.put(String.valueOf(key), String.valueOf(value)));
		properties.forEach((key, value) -> model.addRow(new Object[] { key, value }));
		table = new JXTable(model);
		// Kept in a field so that refresh can run it again.
		filterAction = new RowFilterAction(this, "Filter", filterField, table);
		// Pressing Enter in the field applies the filter.
		filterField.addActionListener(filterAction);
		filterField.getDocument().addDocumentListener(new DocumentChangeListener2(this));
		sortBox.setAction(new ToggleSortAction(this, "Sortable", table, sortBox));
		// Sorting starts switched on.
		sortBox.setSelected(true);
		table.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));

		JPanel top = new JPanel();
		top.add(new JLabel("Filter:"));
		top.add(filterField);
		top.add(sortBox);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(label, BorderLayout.SOUTH);
	}

	/** Applies the filter text to the table again. */
	void refresh() {
		// A made-up event whose source is the filter field, so the action reads the same text it
		// would on Enter.
		filterAction.actionPerformed(new ActionEvent(filterField, ActionEvent.ACTION_PERFORMED, "filter"));
	}

	/** Opens a window with the panel. */
	public static void build() {
		JFrame frame = new JFrame("Properties");
		// Closing disposes only this window and does not end the program.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setContentPane(new PgPanel());
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/** Starts the panel as a program of its own. */
	public static void main(String[] args) {
		// The window is built on the Swing event thread.
		SwingUtilities.invokeLater(new PgBuildRunnable());
	}
}
