package unnamed;

import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The window of an {@link OptionsPanel}'s extended link options, opened by its edit button: the objects a new entry
 * runs from and to, its weight and whether it scales itself. The controls are the panel's own (leftCombo, rightCombo,
 * valueField, enableCheck), so the panel's add action reads them. Beside each object list a button passes the document
 * the objects come from to the panel's item handler.
 */
public class Owner3 extends EntryManagerFrame {

    final OptionsPanel owner;
    private final Consumer<Archive> consumer;

    public Owner3(OptionsPanel owner, String title, AppContext2 app, SceneNode4 account, Consumer<Archive> consumer) {
        super(title, app, account);
        this.owner = owner;
        this.consumer = consumer;
        setLocationRelativeTo(owner);
    }

    @Override
    protected void buildOptionsPanel() {
        // Both lists offer the same names, the keys of the panel's firstByName map.
        String[] names = owner.firstByName.keySet().toArray(new String[0]);
        optionsPanel.add(new JLabel("From"));
        // The combo boxes are stored in the panel's fields, so the panel's add action reads the
        // choices from these controls.
        owner.leftCombo = new JComboBox<>(names);
        optionsPanel.add(owner.leftCombo);
        // The from button appears only when the account's parent is an Archive.
        SceneNode3 parent = account == null ? null : account.getParent();
        if (parent instanceof Archive archive) {
            JButton from = new JButton("...");
            from.addActionListener(new ItemActionListener(this, consumer, archive));
            optionsPanel.add(from);
        }
        // An empty label ends the row, so the rows line up whether or not the button was added.
        optionsPanel.add(new JLabel(), "wrap");
        optionsPanel.add(new JLabel("To"));
        owner.rightCombo = new JComboBox<>(names);
        optionsPanel.add(owner.rightCombo);
        // The to button depends on the target of the node selected in the panel's item list. With
        // no selection there is no button.
        SceneNode4 selected = owner.itemsByName.get(owner.itemCombo.getSelectedItem());
        SceneNode3 target = selected == null ? null : selected.getTarget();
        if (target instanceof Archive archive) {
            JButton to = new JButton("...");
            to.addActionListener(new SecondItemActionListener(this, consumer, archive));
            optionsPanel.add(to);
        }
        optionsPanel.add(new JLabel(), "wrap");
        optionsPanel.add(new JLabel("Weight"));
        owner.valueField = new JTextField("1.0", 6);
        optionsPanel.add(owner.valueField, "wrap");
        owner.enableCheck = new JCheckBox("Scale", false);
        optionsPanel.add(owner.enableCheck, "skip, wrap");
    }

    /** Shown, the object lists offer the panel's current objects (filled after this window is built). */
    @Override
    public void setVisible(boolean visible) {
        // leftCombo stays null until the options are built. New models put the selection back on
        // the first name.
        if (visible && owner.leftCombo != null) {
            String[] names = owner.firstByName.keySet().toArray(new String[0]);
            owner.leftCombo.setModel(new DefaultComboBoxModel<>(names));
            owner.rightCombo.setModel(new DefaultComboBoxModel<>(names));
        }
        super.setVisible(visible);
    }

    @Override
    protected void addActionButtons() {
        JButton close = new JButton("OK");
        // OK only hides the window; the values stay in the panel's controls for its add action.
        close.addActionListener(e -> setVisible(false));
        buttonPanel.add(close);
    }
}
