/*
 * Edits a Measurement of DisplayItem values through a ValueSpinner, or through a non-editable
 * JTextField when the edit mode is READ_ONLY. getComponent builds these lazily. refresh redraws
 * whichever one is shown, and setDragEnabled manages a drag listener on the label. Values reach
 * the spinner through applyValue and leave it through commitValue, which writes only measurements
 * compatible with the model's Dimension2 format. adjust cycles the displayed unit, and the extra
 * validation action invokes it.
 */
package unnamed;

import java.awt.Font;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class PickerEditor extends BaseEditor<Measurement<DisplayItem>> {

    /**
     * Created lazily by getComponent; refresh, focusEditor and getEditorValue dereference it
     * directly, so getComponent must have run before them.
     */
    private ValueSpinner editorField;
    /**
     * One listener, registered on the label as both the mouse listener and the motion listener. It
     * is null whenever dragging is off, which keeps setDragEnabled idempotent.
     */
    private EdgeWrapDragListener dragHandler = null;

    public Dimension2 getFormat() {

        // commitValue uses this format for its compatibility check, and adjust takes its unit list
        // from it.
        return getModel().getFormat();
    }

    public Widget getHelper() {
        return getModel().getHelper();
    }

    public PickerEditor(ControlModel control) {
        super(control);
    }

    private static final java.lang.String[] names;

    // Decodes the string table, which is packed in two parts.
    static {
        java.lang.String[] table = new java.lang.String[5];
        int count = 0;
        java.lang.String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\t';
        int offset = -1;
        int seed = 34;
        boolean lastPart = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 62;
                        break;
                    case 1:
                        key = 79;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 1;
                        break;
                    case 4:
                        key = 89;
                        break;
                    case 5:
                        key = 49;
                        break;
                    default:
                        key = 6;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ key));
                pos++;
            } while (pos < chars.length);
            table[count++] = new java.lang.String(chars).intern();
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0018';
            offset = -1;
            seed = 69;
            lastPart = true;
        }
        names = table;
    }

    @Override
    protected ControlModel getModel() {
        return (ControlModel) model;
    }

    @Override
    public JComponent getComponent() {
        int[] flags = Callback.getFlags();
        EditMode mode = getEditMode();
        boolean readOnly = (mode == EditMode.READ_ONLY);

        // The read-only field is built only once, and only if the mode is READ_ONLY at the time of
        // this call.
        if (readOnlyComponent == null && readOnly) {
            // User cannot edit, so let's show just a non-editable text field
            JTextField readOnlyField = new JTextField();
            // setEditable(false) still lets the text be selected and copied, unlike
            // setEnabled(false).
            getModel().settings.applyTo(readOnlyField);
            readOnlyField.setEditable(false);
            readOnlyComponent = readOnlyField;
            registerComponent(readOnlyComponent);

            // When getFlags returns null, the new read-only field is returned at once and no
            // spinner is built; otherwise the code goes on to build the spinner as well.
            if (flags == null) {
                return readOnly ? readOnlyComponent : editorField;
            }
        }
        if (editorField == null) {
            // The spinner gets its value through readValue and sends edits to commitValue, so
            // edits of an incompatible dimension are dropped there.
            editorField =
                    new ValueSpinner(getHelper(), getModel().settings, this::readValue, this::commitValue);
            // Dragging is turned on only in ENABLED mode; setDragEnabled returns at once while the
            // label is still null.
            if (mode == EditMode.ENABLED) {
                setDragEnabled(true);
            }
            // The spinner is enabled only when both this editor's mode and the model settings' own
            // editMode are ENABLED.
            editorField.setEnabled(getEditMode() == EditMode.ENABLED && getModel().settings.editMode == EditMode.ENABLED);
        }
        return readOnly ? readOnlyComponent : editorField;
    }

    void setDragEnabled(boolean enabled) {
        int[] flags = Callback.getFlags();
        // Without a label there is nothing to attach to, so the call does nothing in either
        // direction.
        if (label == null) {
            return;
        }

        if (enabled) {
            // Already installed: returning here keeps the same listener from being added twice.
            if (dragHandler != null) {
                return;
            }

            dragHandler = new EdgeWrapDragListener(editorField, label);

            label.addMouseListener(dragHandler);
            label.addMouseMotionListener(dragHandler);

            if (flags == null) {
                return;
            }
        }

        // Disabling when no listener is installed does nothing.
        if (dragHandler == null) {
            return;
        }

        label.removeMouseListener(dragHandler);
        label.removeMouseMotionListener(dragHandler);

        // Clearing the field lets a later call with true install a new listener.
        dragHandler = null;
    }

    @Override
    @Deprecated
    protected void refresh(PropertyEvent source) {
        int[] flags = Callback.getFlags();
        super.refresh(source);
        EditMode mode = getEditMode();
        boolean display = mode != EditMode.READ_ONLY;

        // Any mode other than READ_ONLY uses the spinner, so editorField must already exist here;
        // dragging stays on only while the mode is ENABLED.
        if (display) {
            editorField.refreshDisplay();
            setDragEnabled(mode == EditMode.ENABLED);

            if (flags == null) {
                return;
            }
        }

        // The read-only field exists only if getComponent ran while the mode was READ_ONLY.
        if (readOnlyComponent != null) {
            // format read only value
            Measurement<DisplayItem> value = get();
            JTextField labelField = (JTextField) readOnlyComponent;
            // When flags are null, a null value shows names[2] instead of text from the
            // measurement.
            java.lang.String text = value == null ? (flags != null ? value.getText() : names[2]) : value.getText();
            labelField.setText(text);
            // Removes any drag listener left over from an earlier editable state.
            setDragEnabled(false);
        }
    }

    @Override
    protected Measurement<DisplayItem> readValue() {

        Object rawValue = getStoredValue();
        Measurement<DisplayItem> doubleNumber = Measurement.parse(rawValue);

        // A null result is logged with the property name and the raw value, then returned as is,
        // so callers must handle null.
        if (doubleNumber == null) {
            Log.LOGGER.error(names[0] +
                    getPropertyName() + names[4] + rawValue);
        }
        return doubleNumber;
    }

    @Override
    protected void applyValue(Measurement<DisplayItem> value) {
        // Set the new value
        if (editorField != null) {
            // Before the spinner exists, the value is not kept here; the spinner is built with
            // readValue as its source instead.
            editorField.setValue(value);
        }
    }

    /** Shows the value in the unit that comes {@code step} places after the current one among its dimension's units. */
    void adjust(int step) {
        DisplayItem[] units = getFormat().getUnits();
        if (units.length == 0) {
            return;
        }
        // indexOf gives -1 when the current unit is not in the list, and floorMod wraps in every
        // case. For example, with 3 units: index 2 and step 1 give 0; index 0 and step -1 give 2;
        // index -1 and step 1 give 0.
        int index = java.util.Arrays.asList(units).indexOf(getHelper().getUnit());
        getHelper().setUnit(units[Math.floorMod(index + step, units.length)], true);
        // Refreshes so the spinner or the read-only text redraws in the new unit.
        refresh((PropertyEvent) null);
    }

    void selectAllText() {
        // Before the spinner is built there is no text to select, so the call does nothing.
        if (editorField == null) {
            return;
        }
        editorField.getEditor().selectAll();
    }

    /** @return the component the editor shows (the spinner, or the read-only field) */
    public JComponent getEditorComponent() {
        return getComponent();
    }

    /** @return the measurement the editor is bound to: the one its store holds, else the value it shows */
    @SuppressWarnings("unchecked")
    public Measurement<DisplayItem> getBinding() {
        // The pattern variables bind the store as a NullHandler and its target as a Measurement;
        // the unchecked cast assumes that measurement holds DisplayItem values.
        if (getValueStore() instanceof NullHandler<?> handler && handler.getTarget() instanceof Measurement<?> bound) {
            return (Measurement<DisplayItem>) bound;
        }
        return getEditorValue();
    }

    public void focusEditor() {
        // Finishes any edit pending in the spinner; the spinner must already have been built.
        editorField.finishEditing();
    }

    public void commitValue(Measurement<DisplayItem> newValue) {
        // A value whose dimension does not match the format is dropped without notice; only
        // compatible values reach writeValue.
        if (newValue.isCompatible(getFormat())) {
            writeValue(newValue);
        }
    }

    @Override
    public Measurement<DisplayItem> getEditorValue() {
        return editorField.getCurrentValue();
    }

    public void applyFont(Font font) {
        // May build the components as a side effect, then sets the font on the read-only field or
        // the spinner, whichever matches the current mode.
        getComponent().setFont(font);
    }

    @Override
    public List<MenuEntry> getValidationErrors() {
        // Starts from the base list and appends one action, so the list returned by super must be
        // mutable.
        List<MenuEntry> actions = super.getValidationErrors();
        Message2 units =
                new Message2(names[1], getModel().getUnit().getName());
        // The action moves to the next unit in the format's list through adjust(1), wrapping
        // around after the last unit.
        actions.add(new ActionProperty(units, true, names[3], () -> adjust(1)));
        return actions;
    }

}
