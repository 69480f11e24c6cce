package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A panel that shows rows of values in a table whose columns take the class of their first value.
 * The table either stripes its rows or borders the selected ones.
 */
public class TableHolder extends JPanel {
	private static final long serialVersionUID = 1L;

	private final ObjectColumnTableModel model;
	private final JTable table;

	public TableHolder(Object[][] rowData, Object[] columnNames, boolean striped) {
		super(new BorderLayout());
		// The model is made first because either table is built on it.
		model = new ObjectColumnTableModel(this, rowData, columnNames);
		// true picks the row-striping table, and false picks the one that borders selected rows.
		table = striped ? new StripedTable(this, model) : new SelectionBorderTable(this, model);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public JTable getTable() {
		return table;
	}

	public ObjectColumnTableModel getModel() {
		return model;
	}
}
