/*
 * Filters a SwingX table with a regular expression on column 0 taken from a text field, and clears
 * the filter when the field is blank.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.sort.RowFilters;

class RowFilterAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private final JTextField textField;
    private final JXTable table;

    final PgPanel owner;

    RowFilterAction(PgPanel owner, String title, JTextField textField, JXTable table) {
        super(title);
        this.owner = owner;
        this.textField = textField;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // When Flags.getDefaultFilter() is non-null, a non-blank value keeps its regex filter;
        // otherwise execution falls through and the table's filter is reset to null.
        boolean useOriginal = Flags.getDefaultFilter() != null;
        // The text is trimmed, so whitespace-only input counts as blank; for example "  ab "
        // filters on "ab".
        String value = textField.getText().trim();
        if (value.length() > 0) {
            table.setRowFilter(RowFilters.regexFilter(0, value));
            if (useOriginal)
                return;
        }
        table.setRowFilter(null);
    }
}
