/*
 * Spinner for one setting's Measurement value: it reads values from a supplier and passes the
 * user's changes to a consumer. The constructor installs a SelectionModel and, through
 * createEditor, a NumberEditor, then binds the editor, loads the first value and adds an ancestor
 * handler. reloadValue and onModelChanged pull from the supplier without notifying. setValue and
 * step go through applyValue with notify on, so a changed value reaches the consumer before the
 * model takes it. The editing and updatingFromModel flags stop refreshDisplay from reloading
 * mid-edit or mid-step; editing and hasPendingEdit decide whether applyValue reselects the caret
 * digit.
 */
package unnamed;

import annotations.NotNull;

import java.text.DecimalFormatSymbols;
import java.util.Observable;
import java.util.Observer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;

public class ValueSpinner extends JSpinner {
    boolean editing;
    Widget setting;
    Supplier<Measurement<DisplayItem>> valueSupplier;
    private Consumer<Measurement<DisplayItem>> valueConsumer;
    boolean updatingFromModel;
    boolean hasPendingEdit = false;
    /**
     * Built once from onModelChanged, so every registration refers to the same Observer instance.
     */
    protected final Observer modelObserver;
    private static final String logKey;

    public ValueSpinner(@NotNull Widget setting,
                        ComponentBinder binder,
                        Supplier<Measurement<DisplayItem>> supplier,
                        Consumer<Measurement<DisplayItem>> consumer) {
        valueSupplier = supplier;
        valueConsumer = consumer;
        this.setting = setting;
        modelObserver = this::onModelChanged;
        // JSpinner.setModel replaces the editor through createEditor, so a NumberEditor exists
        // before binder.bind and reloadValue use it.
        setModel(new SelectionModel(this));
        // A read-only binder gives a disabled spinner.
        setEnabled(binder.editMode != EditMode.READ_ONLY);
        binder.bind(getEditor());
        reloadValue();
        addAncestorListener(new AncestorHandler(this));
    }

    public void reloadValue() {
        applyValue(valueSupplier.get(), false);
    }

    private void onModelChanged(Observable changed, Object value) {
        reloadValue();
    }

    @Override
    protected JComponent createEditor(SpinnerModel model) {
        return new unnamed.NumberEditor(this, this);
    }

    /**
     * Returns the DefaultEditor's text field if the editor is one, otherwise the NumberEditor
     * itself, which the return type shows is a JTextField, or null.
     */
    public JTextField getTextField2() {
        unnamed.NumberEditor editor = getEditor();
        if ((Object) editor instanceof DefaultEditor) {
            return ((DefaultEditor) (Object) editor).getTextField();
        }
        return (editor instanceof unnamed.NumberEditor) ? (unnamed.NumberEditor) editor : null;
    }

    /** @return the text field the spinner is edited in */
    public JTextField getEditorComponent() {
        return getTextField2();
    }

    /**
     * A Measurement is applied with notify on, so a value that differs reaches the consumer; any
     * other value is only logged with logKey and never reaches the model.
     */
    @Override
    public void setValue(Object value) {
        int[] state = RuntimeFlags.getFlags();
        if (value instanceof Measurement<?>) {
            applyValue((Measurement<DisplayItem>) value, true);
            if (state == null) return;
        }
        AppLog.LOGGER.error(logKey, value);
    }

    /**
     * Reads the SelectionModel's current field directly; returns null if another model type is
     * installed.
     */
    public Measurement<DisplayItem> getCurrentValue() {
        if (getModel() instanceof SelectionModel) {
            SelectionModel model = (SelectionModel) getModel();
            return model.current;
        }
        return null;
    }

    /**
     * With notify on, a non-null value that is not equal to the current one goes to the consumer
     * before super.setValue updates the model; null or equal values are never passed on. The
     * caret's digit position is read before updateText rebuilds the text, so the same digit can be
     * reselected afterwards while the user is editing with no pending edit.
     */
    public void applyValue(Measurement<DisplayItem> value, boolean notify) {
        if (notify && value != null && !value.equals(getCurrentValue())) {
            valueConsumer.accept(value);
        }

        super.setValue(value);

        if (isVisible()) {
            int caret = getEditor().getDigitPosition();
            getEditor().updateText();
            if (editing && !hasPendingEdit) {
                getEditor().selectDigit(caret, 1);
            }
        }
    }

    /**
     * Scale for the digit at the caret: position 2 gives CollectionUtil.power(2), and position -2
     * gives 1.0 / power(2).
     */
    final double getStepFactor() {
        int[] state = RuntimeFlags.getFlags();
        int exp = getEditor().getDigitPosition();
        double value;
        if (exp < 0) {
            value = 1.0d / CollectionUtil.power(-exp);
            if (state == null) {
                return value;
            }
        }
        value = CollectionUtil.power(exp);
        return value;
    }

    /**
     * updatingFromModel is true only while the new value is set, so a refreshDisplay call in that
     * window skips reloadValue. The finally block clears it even if createValue or setValue
     * throws, and nothing changes when no SelectionModel is installed.
     */
    void applyScaledValue(double base) {
        try {
            updatingFromModel = true;
            final SelectionModel model = getSelectionModel();
            if (model != null) {
                setValue(model.createValue(base));
            }
        } finally {
            updatingFromModel = false;
        }
    }

    /** Steps the value by {@code delta} times the place of the digit at the caret (mouse wheel, arrow keys). */
    public void step(double delta) {
        applyScaledValue(delta);
    }

    final SelectionModel getSelectionModel() {
        SpinnerModel model = getModel();
        return (model instanceof SelectionModel) ? (SelectionModel) model : null;
    }

    @Override
    public unnamed.NumberEditor getEditor() {
        return (unnamed.NumberEditor) super.getEditor();
    }

    /**
     * Index of the locale's decimal separator, or the text length when there is none: with '.' as
     * separator, "12.5" gives 2 and "125" gives 3.
     */
    private static int decimalIndex(String text) {
        char decimal = DecimalFormatSymbols.getInstance(UnitSettings.getDefaultLocale()).getDecimalSeparator();
        int index = text.indexOf(decimal);
        return index == -1 ? text.length() : index;
    }

    /**
     * Reloads from the supplier only when no user edit and no applyScaledValue call is in
     * progress, but always rebuilds the visible text.
     */
    public void refreshDisplay() {
        if (!updatingFromModel && !editing) {
            reloadValue();
        }
        if (isVisible()) {
            getEditor().updateText();
        }
    }

    /**
     * Hands the typed text to the editor to commit.
     */
    public void finishEditing() {
        getEditor().commitValue();
    }

    // decode the log message key
    static {
        char[] chars = "".toCharArray();
        int j = 0;
        if (chars.length > 0) do { // the table is empty: the key stays empty
            // Each char is XORed with 82 and a key picked by its index modulo 7, and the result is
            // interned as logKey.
            chars[j] = (char) (chars[j] ^ 82 ^ switch (j % 7) {
                case 0 -> 47;
                case 1 -> 20;
                case 2 -> 103;
                case 3 -> 60;
                case 4 -> 58;
                case 5 -> 83;
                default -> 9;
            });
            j++;
        } while (j < chars.length);
        logKey = new String(chars).intern();
    }
}
