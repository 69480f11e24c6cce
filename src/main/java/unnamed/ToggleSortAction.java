package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;

import org.jdesktop.swingx.JXTable;

/**
 * Action to toggle the ability to sort items in the
 * table. Toggle happens if the check-box is pressed.
 */
class ToggleSortAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final JCheckBox checkBox;
    private final JXTable table;

    final PgPanel owner;

    /**
     * Constructs a toggle sort action to change the table's
     * configuration based on the state of the check-box.
     * @see #actionPerformed(ActionEvent)
     *
     * @param title name of the action
     * @param table table display containing interface elements
     * @param checkBox checkBox element bound to listener
     */
    ToggleSortAction(PgPanel owner, String title, JXTable table, JCheckBox checkBox) {
        super(title);
        this.owner = owner;
        this.table = table;
        this.checkBox = checkBox;
    }

    /**
     * Triggered when component(s) associated to this action are accessed.
     * @param e event fired when action components are accessed
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        table.setSortable(checkBox.isSelected());
    }
}
