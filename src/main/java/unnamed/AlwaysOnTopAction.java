/*
 * Applies a radio button's selected state as the always-on-top setting, storing it in the static
 * MainFrame.alwaysOnTop and pushing it to the owner's frame.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JRadioButton;

class AlwaysOnTopAction extends AbstractAction {
    private static final long serialVersionUID = -6886011373235917976L;
    final MainFrame owner;
    AlwaysOnTopAction(MainFrame owner, String name) {
        super(name);
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        Object s;
        // Events from any other source are ignored, leaving both the flag and the frame unchanged.
        if ((s = e.getSource()) instanceof JRadioButton) {
            MainFrame.alwaysOnTop = ((JRadioButton) s).isSelected();
            owner.frame.setAlwaysOnTop(MainFrame.alwaysOnTop);
        }
    }
}
