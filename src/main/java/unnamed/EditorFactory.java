package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Makes the editor panel of an object (the detail of the item list dialog, the tuning tab of the settings dialog).
 * A context gets the panel of the {@link ItemSource} registered for its class in {@link BasePanel}, else a sheet
 * with one row per shown property; any other object (a settings holder such as {@link Config}) gets a row per
 * public field that is not final and holds a number, a flag or a text. A row's control writes its value back when
 * it is changed (a text field when Enter is pressed).
 */
public final class EditorFactory {

    private EditorFactory() {
    }

    /** @return the editor of the object, null when there is no object */
    public static JComponent createEditor(Object target) {
        if (target == null) {
            return null;
        }
        if (target instanceof EvalContext context) {
            ItemSource source = findSource(context.getClass());
            // The panel of the nearest registered class wins. With no registry, or no registered
            // class, the context gets the property sheet.
            return source != null ? source.buildComponent(context) : createSheet(context);
        }
        return createFieldSheet(target);
    }

    private static ItemSource findSource(Class<?> type) {
        if (BasePanel.registry == null) {
            return null;
        }
        // Only superclasses are searched, not interfaces.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            ItemSource source = BasePanel.registry.get(c);
            if (source != null) {
                return source;
            }
        }
        return null;
    }

    private static JComponent createSheet(EvalContext context) {
        JPanel panel = new JPanel(new GridBagLayout());
        List<PropertyKey> keys = context.getPropertyKeys().collect(Collectors.toList());
        int row = 0;
        for (PropertyKey key : keys) {
            EditMode mode = context.getEditMode(key);
            // A key with no edit mode is treated as hidden.
            if (mode == null || !mode.isVisible()) {
                continue;
            }
            Object value = context.getValue(key);
            JComponent control = createControl(value, mode.isEditable(),
                    newValue -> context.setValue(key, newValue, true));
            addRow(panel, row++, String.valueOf(key.getLabel()), control);
        }
        return panel;
    }

    private static JComponent createFieldSheet(Object target) {
        JPanel panel = new JPanel(new GridBagLayout());
        int row = 0;
        // Public fields only, inherited ones included.
        for (Field field : target.getClass().getFields()) {
            int modifiers = field.getModifiers();
            Class<?> type = field.getType();
            // Only primitives and texts are edited. Primitives come back boxed, so parse can tell
            // their type.
            if (Modifier.isFinal(modifiers) || !(type.isPrimitive() || type == String.class)) {
                continue;
            }
            // A static field is read and written on the class, so an edit reaches every instance.
            Object owner = Modifier.isStatic(modifiers) ? null : target;
            Object value;
            try {
                value = field.get(owner);
            } catch (IllegalAccessException e) {
                continue;
            }
            JComponent control = createControl(value, true, newValue -> {
                try {
                    field.set(owner, newValue);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    // A value the field can't take is logged, and the field keeps its old value.
                    Log.LOGGER.error(Log.describe(e));
                }
            });
            addRow(panel, row++, field.getName(), control);
        }
        return panel;
    }

    /** A check box for a flag, else a text field whose text is read back as a value of the type it showed. */
    private static JComponent createControl(Object value, boolean editable, Consumer<Object> writer) {
        if (value instanceof Boolean flag) {
            JCheckBox box = new JCheckBox();
            box.setSelected(flag);
            box.setEnabled(editable);
            box.addActionListener(e -> writer.accept(box.isSelected()));
            return box;
        }
        JTextField field = new JTextField(value == null ? "" : String.valueOf(value), 12);
        // A value of any other type is shown in a field that can't be edited. A null value is
        // edited as text.
        boolean parsable = value == null || value instanceof Number || value instanceof CharSequence
                || value instanceof Character;
        field.setEditable(editable && parsable);
        // Written on Enter only; a check box writes on each toggle.
        field.addActionListener(e -> {
            try {
                writer.accept(parse(field.getText().trim(), value));
            } catch (NumberFormatException ex) {
                // A text that doesn't parse puts back the value the field was made with, not the
                // last one written.
                field.setText(String.valueOf(value));
            }
        });
        return field;
    }

    private static Object parse(String text, Object previous) {
        if (previous instanceof Measurement<?> measurement) {
            // Parsed in the unit of the previous value.
            return Measurement.parse(text, measurement.getUnit());
        }
        if (previous instanceof Integer) {
            return Integer.valueOf(text);
        }
        if (previous instanceof Long) {
            return Long.valueOf(text);
        }
        if (previous instanceof Short) {
            return Short.valueOf(text);
        }
        if (previous instanceof Byte) {
            return Byte.valueOf(text);
        }
        if (previous instanceof Float) {
            return Float.valueOf(text);
        }
        if (previous instanceof Double) {
            return Double.valueOf(text);
        }
        if (previous instanceof Character) {
            // An empty text keeps the old character; a longer one keeps only its first.
            return text.isEmpty() ? previous : text.charAt(0);
        }
        // Values of any other type, and a null previous value, are written as the raw text.
        return text;
    }

    private static void addRow(JPanel panel, int row, String label, JComponent control) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 4, 2, 4);
        // The label goes in column 0, and the control in column 1 takes the spare width.
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(control, c);
    }
}
