package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A titled group of items, laid out in rows of label and widget ({@link #columns} item columns per row,
 * or as the given layout says).
 */
public class ControlGroup implements Item6 {
    private final Message2 label;
    private final int columns;
    private final Callback layout;
    private final List<Item6> items;
    private AtomicBoolean enabled;
    private AtomicBoolean visible;
    private JPanel panel;

    public ControlGroup(Message2 label, Item6[] items) {
        this(label, 0, null, items);
    }

    public ControlGroup(Message2 label, List<Item6> items) {
        // A null list throws here, unlike a null array.
        this(label, 0, null, items.toArray(new Item6[0]));
    }

    public ControlGroup(Message2 label, int columns, Item6... items) {
        this(label, columns, null, items);
    }

    /**
     * @param label title, null or empty for none
     * @param columns items per row (0 or 1: one)
     * @param layout layout of the group, null for rows of label and widget
     * @param items the items; null entries are skipped
     */
    public ControlGroup(Message2 label, int columns, Callback layout, Item6... items) {
        this.label = label;
        // 0 or negative counts as one column, so the layout strings below always have at least one
        // pair.
        this.columns = Math.max(1, columns);
        this.layout = layout;
        // The items are copied into a list of their own; a null array gives an empty group. Null
        // entries are kept here and skipped when shown or described.
        this.items = new ArrayList<>(Arrays.asList(items == null ? new Item6[0] : items));
    }

    /** Enables the group's widgets while the flag is set (read when the group is shown). */
    public ControlGroup bindState(AtomicBoolean flag) {
        this.enabled = flag;
        return this;
    }

    /** Shows the group while the flag is set (read when the group is shown). */
    public ControlGroup bindVisibility(AtomicBoolean flag) {
        this.visible = flag;
        return this;
    }

    public List<Item6> getItems() {
        return items;
    }

    @Override
    public String getName() {
        return label == null ? "" : label.toString();
    }

    @Override
    public JComponent getComponent() {
        // The panel is built once. Items added to getItems() later do not appear in it.
        if (panel == null) {
            panel = new JPanel();
            // A layout is used only when it says it is valid. Otherwise rows are made of label and
            // widget pairs.
            if (layout != null && layout.isValid()) {
                panel.setLayout(layout.createLayout());
            } else {
                // Each item takes two cells, label and widget. Example: 2 columns gives "wrap 4"
                // with "[][grow,fill][][grow,fill]".
                panel.setLayout(new MigLayout("insets 0, wrap " + 2 * columns, "[][grow,fill]".repeat(columns)));
            }
            if (!getName().isEmpty()) {
                panel.setBorder(BorderFactory.createTitledBorder(getName()));
            }
            for (Item6 item : items) {
                if (item == null) {
                    continue;
                }
                JComponent component = item.getComponent();
                if (component == null) {
                    continue;
                }
                // Only a Context4 with a non-empty label, and not an ActionItem, gets a label
                // cell.
                if (item instanceof Context4 context && context.getLabel() != null
                        && !context.getLabel().toString().isEmpty() && !(item instanceof ActionItem)) {
                    panel.add(new JLabel(context.getLabel().toString()));
                    panel.add(component);
                } else {
                    // Items without a label take both cells of their pair, so the grid stays
                    // aligned.
                    panel.add(component, "span 2");
                }
            }
        }
        boolean on = enabled == null || enabled.get();
        for (java.awt.Component child : panel.getComponents()) {
            // This can only turn widgets off: a child that is already disabled stays disabled even
            // when the flag is set again.
            child.setEnabled(child.isEnabled() && on);
        }
        // The flags are read on every call, so calling getComponent again brings the panel up to
        // date.
        panel.setVisible(visible == null || visible.get());
        return panel;
    }

    @Override
    public void appendDescription(List<String> lines, int depth) {
        int childDepth = depth;
        if (!getName().isEmpty()) {
            lines.add("  ".repeat(Math.max(0, depth)) + getName());
            // Items under a titled group are indented one level further; without a title they stay
            // at the group's level.
            childDepth++;
        }
        for (Item6 item : items) {
            if (item != null) {
                item.appendDescription(lines, childDepth);
            }
        }
    }
}
