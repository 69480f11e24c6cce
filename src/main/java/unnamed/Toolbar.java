package unnamed;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The clash toolbar: its button turns the clash check of every archive off again (see {@link AttributeLookup},
 * whose entries the rename options switch on).
 */
public class Toolbar extends JToolBar {
    private static final long serialVersionUID = 1L;

    private final JButton resetAllButton;

    public Toolbar(Object target, String label) {
        // Fixed in place; it cannot be dragged out of its container.
        setFloatable(false);
        resetAllButton = new JButton(label);
        // The action gets the button itself along with the target and label.
        resetAllButton.addActionListener(new ResetAllAction(this, target, label, resetAllButton));
        add(resetAllButton);
    }
}
