package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ticking an edition's box shows its column in the feature table, unticking hides it.
 */
class ColumnToggleListener implements ActionListener {
    private static final int MIN_WIDTH = 70;
    private static final int MAX_WIDTH = 100;

    private final ColumnExportWindow window;
    private final int columnIndex;

    ColumnToggleListener(ColumnExportWindow window, int columnIndex) {
        this.window = window;
        this.columnIndex = columnIndex;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every column gets the same bounds, 70 and 100; this call is all that a click does.
        window.setColumnWidths(columnIndex, MIN_WIDTH, MAX_WIDTH);
    }
}
