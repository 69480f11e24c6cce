package unnamed;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows which scene object a node animates (its target) and the node's description, read only. */
public class OwnerDetailsDialog extends JDialog {
    public OwnerDetailsDialog(AppContext2 window, SceneNode4 node) {
        // A null node gives an empty title and an empty text.
        super(window, node != null ? node.getTargetName() : "");
        String text = node == null ? "" : node.getTargetName() + "\n\n" + node.describe();
        JTextArea area = new JTextArea(text, 16, 48);
        area.setEditable(false);
        getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(window);
    }
}
