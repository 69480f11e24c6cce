/*
 * Each action passes the current text of the owner's text field to the owner's dialog through
 * handleSelection.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchSubmitListener implements ActionListener {
    final MainFrame2 owner;

    SearchSubmitListener(MainFrame2 oa) {
        owner = oa;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        owner.dialog.handleSelection(owner.textField.getText());
    }
}
