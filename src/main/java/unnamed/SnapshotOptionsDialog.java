package unnamed;

import javax.swing.JButton;

/**
 * The window of an {@link OptionsPanel}'s snapshot options: one check row for each of the six export axes that a new
 * entry keeps (the panel's firstRule to sixthRule, which its add action saves into the entry's export options); each
 * flag says whether its axis starts out enabled. Not the option dialog {@link OptionsDialog}, a JDialog of its own.
 */
public class SnapshotOptionsDialog extends EntryManagerFrame {

    final OptionsPanel owner;
    private final boolean[] enabled;

    public SnapshotOptionsDialog(OptionsPanel owner, String title, AppContext2 app, SceneNode4 account, boolean first,
            boolean second, boolean third, boolean fourth, boolean fifth, boolean sixth) {
        super(title, app, account);
        this.owner = owner;
        // Flag i is the starting state of row i; the order must match firstRule to sixthRule.
        this.enabled = new boolean[] { first, second, third, fourth, fifth, sixth };
        setLocationRelativeTo(owner);
    }

    @Override
    protected void buildOptionsPanel() {
        // Rows go straight into the owner's fields, which its add action reads later, so the
        // dialog keeps no rows of its own.
        owner.firstRule = addRow(0);
        owner.secondRule = addRow(1);
        owner.thirdRule = addRow(2);
        owner.fourthRule = addRow(3);
        owner.fifthRule = addRow(4);
        owner.sixthRule = addRow(5);
    }

    private CheckRow addRow(int axis) {
        // Label and index are the axis counted from one: axis 0 shows as "1".
        return TimeUtil.addCheckRow(optionsPanel, String.valueOf(axis + 1), axis + 1, "0", "0", "0", enabled[axis], true);
    }

    @Override
    protected void addActionButtons() {
        JButton close = new JButton("OK");
        // OK only hides the window; the rows stay reachable through the owner's fields.
        close.addActionListener(e -> setVisible(false));
        buttonPanel.add(close);
    }
}
