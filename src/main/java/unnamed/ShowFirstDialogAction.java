/*
 * Shows the start-date picker when fired; AddRecordAction later reads its date through getDate.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowFirstDialogAction implements ActionListener {

    final OptionsPanel owner;

    ShowFirstDialogAction(OptionsPanel _owner) {
        owner = _owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        owner.startPicker.setVisible(true);
    }
}
