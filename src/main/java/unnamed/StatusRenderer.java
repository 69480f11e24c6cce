package unnamed;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the status column of the batch file table: the entry's status text, empty when it has none. In a task
 * table (one {@link ProgressWorker} a row, in its first column, as {@link ResultTablePanel} holds them) it shows the
 * cell's percent as a progress bar.
 */
public class StatusRenderer extends DefaultTableCellRenderer {

	private final RowTableModel table;
	private final JProgressBar bar;

	public StatusRenderer(RowTableModel table) {
		this.table = table;
		// No bar: this renderer only ever shows text.
		this.bar = null;
	}

	/** A renderer of the task table the component shows. */
	public StatusRenderer(JComponent taskTable) {
		// The component is not kept; only the progress bar is made.
		this.table = null;
		this.bar = new JProgressBar(0, 100);
		// The bar shows its percent as text; cell values are read as percent from 0 to 100.
		this.bar.setStringPainted(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row,
			int column) {
		// The view row is converted to the model row. Otherwise, under sorting or filtering, the
		// check would read another row's first column.
		if (bar != null && value instanceof Number n
				&& t.getModel().getValueAt(t.convertRowIndexToModel(row), 0) instanceof ProgressWorker) {
			bar.setValue(n.intValue());
			return bar;
		}
		// Other cells, and every cell of a text renderer, fall back to the text label.
		return super.getTableCellRendererComponent(t, value, selected, focus, row, column);
	}

	@Override
	protected void setValue(Object value) {
		// Null shows as empty text.
		setText(value == null ? "" : value.toString());
	}
}
