package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Describes the widget of an editor item: its label and tooltip, edit mode, widget class, width and
 * whether its text may be edited. It makes the widget, or applies the description to a given one.
 */
public class ComponentBinder {
    /** Listener of widgets that need none. */
    public static final Action NO_LISTENER = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
        }
    };

    /** Shared branch state of the generated code; 0 while unset. */
    private static int branchState;

    public final Message2 label;
    public final Message2 tooltip;
    public final EditMode editMode;
    public final Class<? extends JComponent> componentClass;
    /** Width in columns (text widgets) or pixels (buttons), null or 0 for the default. */
    public final Integer size;
    /** Whether the widget's text can be edited (text widgets) or the widget is selected (buttons). */
    public final Boolean flag;
    public final ActionListener listener;
    public final String name;
    private JComponent component;

    public ComponentBinder(Message2 label, Message2 tooltip, EditMode editMode,
                           Class<? extends JComponent> componentClass) {
        this(label, tooltip, editMode, componentClass, null, null, null, null);
    }

    public ComponentBinder(Message2 label, Message2 tooltip, EditMode editMode,
                           Class<? extends JComponent> componentClass, Integer size, Boolean flag) {
        this(label, tooltip, editMode, componentClass, size, flag, null, null);
    }

    public ComponentBinder(Message2 label, Message2 tooltip, EditMode editMode,
                           Class<? extends JComponent> componentClass, Integer size, Boolean flag,
                           ActionListener listener, String name) {
        this.label = label;
        this.tooltip = tooltip;
        // A null edit mode counts as ENABLED, so attach never sees null.
        this.editMode = editMode == null ? EditMode.ENABLED : editMode;
        this.componentClass = componentClass;
        this.size = size;
        this.flag = flag;
        this.listener = listener;
        this.name = name;
    }

    /** @return the widget, made from the widget class on first use */
    public JComponent getComponent() {
        // The widget is made and attached once; later calls return the same widget with no second
        // listener.
        if (component == null) {
            component = createComponent();
            attach(component);
        }
        return component;
    }

    /** Makes a new widget of the widget class. */
    protected JComponent createComponent() {
        try {
            // The widget class needs an accessible no-argument constructor; any failure to build
            // it becomes an IllegalStateException.
            return componentClass.getDeclaredConstructor().newInstance();
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException
                 | NoSuchMethodException e) {
            throw new IllegalStateException("cannot create " + componentClass.getName(), e);
        }
    }

    /**
     * Applies this description to a widget: name, tooltip, enabled and editable state, width, listener.
     * @param target widget
     */
    public void attach(JComponent target) {
        if (name != null) {
            target.setName(name);
        }
        // A null or empty tooltip leaves the widget's existing tooltip as it is.
        if (tooltip != null && !tooltip.toString().isEmpty()) {
            target.setToolTipText(tooltip.toString());
        }
        target.setVisible(editMode != EditMode.HIDDEN);
        // READ_ONLY keeps the widget enabled, and only the editable flag below stops editing;
        // every mode other than ENABLED and READ_ONLY disables it.
        target.setEnabled(editMode == EditMode.ENABLED || editMode == EditMode.READ_ONLY);
        if (target instanceof JTextComponent text) {
            // Editable only in ENABLED mode, and then unless the flag is false; a null flag means
            // editable.
            text.setEditable(editMode == EditMode.ENABLED && (flag == null || flag));
            // For text widgets the size is in columns; null or 0 leaves the widget's own width.
            if (size != null && size > 0) {
                if (text instanceof JTextField field) {
                    field.setColumns(size);
                } else if (text instanceof JTextArea area) {
                    area.setColumns(size);
                }
            }
            // Only a text field gets the listener (it fires on Enter); a text area gets none.
            if (listener != null && text instanceof JTextField field) {
                field.addActionListener(listener);
            }
        } else if (target instanceof AbstractButton button) {
            // A button keeps its own text when the label is null or empty.
            if (label != null && !label.toString().isEmpty()) {
                button.setText(label.toString());
            }
            // For buttons the flag is the selected state, not editability.
            if (flag != null) {
                button.setSelected(flag);
            }
            if (listener != null) {
                // Each attach adds the listener again, so attaching the same widget twice makes it
                // fire twice.
                button.addActionListener(listener);
            }
        }
    }

    /** @see #attach(JComponent) */
    public void applyTo(JComponent target) {
        attach(target);
    }

    /** @see #attach(JComponent) */
    public void bind(JComponent target) {
        attach(target);
    }

    /** @return the branch state shared by the generated code */
    public static int mode() {
        return branchState;
    }

    /** @see #mode() */
    public static int state() {
        return branchState;
    }

    /** @see #mode() */
    public static int getMode() {
        return branchState;
    }

    /** @see #mode() */
    public static int getState() {
        return branchState;
    }
}
