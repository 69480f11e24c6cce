/*
 * Builds a dialog owned by the window that shows the node's describe() text in a read-only,
 * scrolling area of 16 rows by 48 columns.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows a timeline node's description (timing, links, issues), read only. */
public class NodeInfoDialog extends JDialog {
    public NodeInfoDialog(String title, AppContext2 window, SceneNode4 node) {
        super(window, title);
        // A null node gives an empty text area instead of failing.
        JTextArea text = new JTextArea(node != null ? node.describe() : "", 16, 48);
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        // Sizing comes before centring, so the dialog's final size is known when it is placed over
        // the window.
        pack();
        setLocationRelativeTo(window);
    }
}
