package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Opens the pick menu of the row under the mouse of an {@link ObjectTable} on a pop-up click. */
class PressHandler extends MouseAdapter {
    private final ObjectTable owner;

    PressHandler(ObjectTable owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Both press and release are checked because the pop-up trigger comes with one or the
        // other, depending on the platform.
        maybeShowPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        int row = owner.rowAtPoint(e.getPoint());
        // A click below the last row gives -1 and opens nothing.
        if (row < 0) {
            return;
        }
        // The row is selected first so the menu acts on the row clicked.
        owner.setRowSelectionInterval(row, row);
        owner.showPopup(row, e);
    }
}
