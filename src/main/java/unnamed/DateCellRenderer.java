package unnamed;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/** Shows a date of the file table in the user's short date and time form. */
public class DateCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * DateFormat is not thread-safe, so each renderer keeps its own.
	 */
	private final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	@Override
	protected void setValue(Object value) {
		// Non-dates, and dates at or before the epoch, show as blank.
		setText(value instanceof Date d && d.getTime() > 0 ? format.format(d) : "");
	}
}
