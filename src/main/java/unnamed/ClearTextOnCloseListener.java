/*
 * Empties the owner's text field as soon as the user starts closing its window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClearTextOnCloseListener extends WindowAdapter {
    final TextOwner owner;

    ClearTextOnCloseListener(TextOwner owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.textField.setText("");
    }
}
