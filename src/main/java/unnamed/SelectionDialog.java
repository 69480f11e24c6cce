package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTreeTable;

/**
 * A checkbox selection dialog: a tree table of {@link ChooserEntry} rows that the user ticks (the table's mouse
 * listener does), with OK, which runs the confirm action, and Cancel.
 */
public class SelectionDialog extends JDialog {
    private final JXTreeTable table;
    private Runnable onConfirm;

    public SelectionDialog(Window owner, TreeNodeTableModel model, String title) {
        super(owner, title);
        table = new JXTreeTable(model);
        // The root is hidden and every branch is opened, so all rows show at once.
        table.setRootVisible(false);
        table.expandAll();
        JButton ok = new JButton("OK");
        // OK runs the confirm action before closing; with none set it only closes.
        ok.addActionListener(e -> {
            if (onConfirm != null) {
                onConfirm.run();
            }
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        // Cancel closes without running the confirm action.
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * getTreeTable, getTree and getTable all return the same table.
     */
    public JXTreeTable getTreeTable() {
        return table;
    }

    public JXTreeTable getTree() {
        return table;
    }

    public JXTreeTable getTable() {
        return table;
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    /** Runs a change of the ticked rows now and shows it. */
    public void execute(Runnable change) {
        change.run();
        table.repaint();
    }

    /** Runs a change after the current event, then shows it. */
    public void runLater(Runnable change) {
        // Queued on the event thread, so the change sees the state the current event leaves
        // behind.
        SwingUtilities.invokeLater(() -> execute(change));
    }
}
