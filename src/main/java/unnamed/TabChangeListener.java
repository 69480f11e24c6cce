package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Choosing another tab of the options dialog marks the chosen tab's icon.
 */
class TabChangeListener implements ChangeListener {
    private final OptionsDialog2 dialog;

    TabChangeListener(OptionsDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Each change of the selected tab refreshes the tab icons from the new choice.
        dialog.updateTabIcons();
    }
}
