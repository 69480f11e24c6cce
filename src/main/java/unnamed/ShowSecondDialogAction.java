/*
 * Shows the end-date picker when fired; AddRecordAction later reads its date as the record's end.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowSecondDialogAction implements ActionListener {

    final OptionsPanel owner;

    ShowSecondDialogAction(OptionsPanel _owner) {
        owner = _owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        owner.endPicker.setVisible(true);
    }
}
