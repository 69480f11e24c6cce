/*
 * Shows a Setting as a check-box menu item and, on a single left-button press, sends the inverted
 * setting state to the setting's listener, then redraws the text and check mark from the setting.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;

final class BoundCheckBoxMenuItem extends JCheckBoxMenuItem {
    final Setting owner;
    BoundCheckBoxMenuItem(Setting owner) {
        super();
        this.owner = owner;
        syncState();
    }
    /**
     * The check mark is read back from owner rather than flipped locally.
     */
    private void syncState() {
        this.setText(owner.getLabel());
        this.setSelected(owner.isChecked());
    }

    @Override
    protected void processMouseEvent(MouseEvent event) {
        boolean useOriginal = Feature.flag();
        if (event.getID() == MouseEvent.MOUSE_PRESSED && event.getClickCount() == 1 && event.getButton() == MouseEvent.BUTTON1) {
            boolean checked = !owner.isChecked();
            // Propagate new state
            if (owner.listener != null)
                owner.listener.accept(checked);
            // Sync visual
            syncState();
            // When Feature.flag() is false, the press is also withheld from the superclass.
            if (!useOriginal)
                return;
        }
        // Release events never reach the superclass, so its own release handling never runs.
        if (event.getID() != MouseEvent.MOUSE_RELEASED)
            super.processMouseEvent(event);
    }
}
