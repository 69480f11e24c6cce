/*
 * StringEditor binds a text-valued property to a Swing editor chosen by the property's mode. Plain
 * text modes reuse the text component supplied by the TextItem's binder, while path modes build a
 * FileChooserField. createComponent stores the chosen editor in the shared editor field, which
 * setValue and currentValue then delegate to, so a component must be created before either is
 * called. Edits reach the binding through change listeners that call refresh, and toStored turns
 * the edited string back into the stored form for the mode.
 */
package unnamed;

import java.awt.event.FocusListener;
import java.net.URI;
import java.nio.file.Path;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

/**
 * This binding edits properties which hold a string, hyperpath, path or folder path value.
 */
public class StringEditor extends ComponentBinding<String> {

    private static final String[] messages;
    /**
     * Set by createComponent to a TextBinding or a FileChooserField; it stays null until then, so
     * setValue and currentValue depend on a component having been created first.
     */
    ValueEditor editor;
    /**
     * Indicates whether the value of this binding has been changed.
     */
    boolean changed;
    /**
     * The focus listener added to the editing components
     */
    private FocusListener focusListener = new FocusHandler(this);
    KeyMatcher valueListener = new KeyFilter(this);

    static {
        // Decodes the string table of this class.
        int[] key = {38, 38, 6, 104, 49, 48, 88};
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '1';
        int position = -1;
        int seed = 2;
        boolean lastBlock = false;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (seed ^ key[index % key.length]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\r';
            position = -1;
            seed = 53;
            lastBlock = true;
        }
        messages = decoded;
    }

    public StringEditor(TextItem context) {
        super(context);
    }


    @Override
    protected void updateState(PropertyEvent event) {
        // The superclass handles the event first, then the value from get() is passed back through
        // accept, so the shown value follows the updated state.
        super.updateState(event);
        accept(get());
    }

    @Override
    public void setValue(String value) {
        editor.accept(value);
    }

    @Override
    Object toStored(String value) {
        // The three text modes store the string unchanged; HYPERPATH wraps it in a URI-typed
        // ChangeSource; PATH and FOLDER_PATH store the resolved Path-typed ChangeSource. Any other
        // mode leaves the switch, logs a warning and stores the plain string.
        switch (getMode()) {
            case STRING:
            case STRING_MULTILINE:
            case STRING_LOG:
                return value;
            case HYPERPATH:
                return new ChangeSource(value, URI.class, true);
            case PATH:
            case FOLDER_PATH:
                return new ChangeSource(value, Path.class).resolve();
        }
        Log.logger.warn(messages[0] + getMode());
        return value;
    }

    @Override
    protected String fetchValue() {
        Object value = getRawValue();
        if (value instanceof String) {
            return (String) value;
        }
        // A non-String raw value is shown through its toString form, and a missing value stays
        // null rather than becoming text.
        return value != null ? value.toString(): null;
    }

    /**
     * Returns the UI component for this field, chosen by the property type.
     */
    @Override
    protected JComponent createComponent() {
        switch (getMode()) {
            case STRING:
            case STRING_MULTILINE:
            case STRING_LOG:
                PropertyItem item = getContext();
                JTextComponent textComponent;
                // Only a TextItem supplies a ready-made component through its binder; any other
                // context is logged as an error and gets a fresh JTextField instead.
                if (item instanceof TextItem) {
                    textComponent = (JTextComponent) ((TextItem) item).binder.getComponent();
                } else {
                    Log.logger.error(item.getName() + messages[1]);
                    textComponent = new JTextField(messages[3]);
                }
                if (getEnabledState() == EditMode.ENABLED) {
                    textComponent.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                } else {
                    // When not enabled, the text is made read-only but the component stays
                    // enabled, so it keeps its normal look rather than the greyed disabled one;
                    // only single-line STRING gets a line border in the disabled text colour.
                    if (getMode() != PropertyType.STRING) {
                        textComponent.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                    } else {
                        textComponent.setBorder(BorderFactory.createLineBorder(textComponent.getDisabledTextColor()));
                    }
                    textComponent.setEditable(false);
                    textComponent.setEnabled(true);
                }
                textComponent.addFocusListener(focusListener);
                installListener(textComponent);
                SwingHelper.bindChangeListenerOption(textComponent, this::onValueChanged, true);
                editor = new TextBinding(this, textComponent);
                // The binder is null for a non-TextItem context, so attach is skipped for the
                // fallback field.
                ComponentBinder binder = item instanceof TextItem ? ((TextItem) item).binder : null;
                if (binder != null) {
                    binder.attach(textComponent);
                }
                if (textComponent.isEditable() && getEnabledState() != EditMode.ENABLED) {
                    textComponent.setEditable(false);
                }

                textComponent.setToolTipText(getLabelText());

                // Multi-line and log text is wrapped in a borderless scroll pane; single-line
                // STRING returns the text component itself.
                if (getMode() == PropertyType.STRING_MULTILINE || getMode() == PropertyType.STRING_LOG) {
                    JScrollPane scrollPane = new JScrollPane(textComponent);
                    scrollPane.setBorder(null);
                    return scrollPane;
                }
                return textComponent;
            case HYPERPATH:
                return createPathComponent((ChangeSource) null);
            case PATH:
            case FOLDER_PATH:
                return createPathComponent(Numeric.toChangeSource(getRawValue()));
            default:
                return new JLabel(messages[2] + getMode());
        }
    }

    private FileChooserField createPathComponent(ChangeSource rawValue) {
        Boolean mode = getMode() == PropertyType.FOLDER_PATH;
        FileChooserField editor = new FileChooserField(null, getLabelText(), mode);
        // READ_ONLY keeps the chooser enabled but not editable; any mode other than ENABLED or
        // READ_ONLY disables it completely.
        if (getContext().getEditMode() == EditMode.READ_ONLY) {
            editor.setEditable(false);
        } else if (getContext().getEditMode() != EditMode.ENABLED) {
            editor.setEnabled(false);
        }
        editor.addChangeListener(this::onValueChanged);
        editor.addFocusListener(focusListener);
        installListener(editor.textField);
        // The local variable hides the field, so this.editor is needed to make the chooser the
        // target of setValue and currentValue.
        this.editor = editor;
        editor.setValue(getContext().getSource());
        return editor;
    }

    /**
     * The event's details are not used; any change simply triggers refresh.
     */
    private void onValueChanged(ChangeEvent ignored) {
        refresh();
    }

    /**
     * returns the value held by the current editor
     *
     * @return {@code String} and maybe {@code null}
     */
    @Override
    public String currentValue() {
        // Returns whatever the active editor holds, which may be null.
        return editor.get();
    }
}
