/*
 * Shows a name field and OK and Cancel buttons for a timeline node, starting from the node's name,
 * or empty when the node is null. Both buttons close the window by dispatching WINDOW_CLOSING, so
 * the close listener that the base class adds decides whether getState's text goes to setName.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Edits the name of a timeline node; OK keeps it (on close), Cancel drops it. */
public class EditDialog extends Editor2 {
    private final JTextField nameField;

    public EditDialog(String title, AppContext2 window, SceneNode4 node) {
        super(window, title, "setName", node);
        nameField = new JTextField(node != null ? node.getName() : "", 24);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING)));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> {
            // Set before the closing event so that the close listener already sees the dialog as
            // cancelled.
            cancelled = true;
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        });
        JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fields.add(new JLabel("Name"));
        fields.add(nameField);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(window);
    }

    @Override
    public String getState() {
        return nameField.getText();
    }
}
