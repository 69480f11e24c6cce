package unnamed;

import annotations.NotNull;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * Base class for bindings between a context property and a Swing widget.
 * @param <T> Value type of the property.
 */
abstract class ComponentBinding<T> implements Consumer<T>, Supplier<T> {
    /** Reentrance guard */
    private AtomicBoolean running = new AtomicBoolean(false);
    /** Display component */
    private JComponent component;
    protected JComponent target;
    public static final String prefsKey;
    public static final String textKey;
    @NotNull
    protected final Context4 context;

    final Observer observer = (o, arg) -> updateState((PropertyEvent) null);

    /** Mouse listener attached by installListener */
    protected final MouseListener mouseHandler = new PopupReleaseListener(this);

    private static final String[] strings;

    static {
        // Decodes the string table
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0012';
        int position = -1;
        if (packedLength == 0) { strings = decoded; textKey = null; prefsKey = null; } else
        outer:
        while (true) {
            int key = 116;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyValue = key;
                int decoding;
                if (charCount <= 1) {
                    decoding = 0;
                } else {
                    decoding = 1;
                }
                while (true) {
                    if (decoding != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            switch (currentMode) {
                                case 0:
                                    {
                                        decoded[count++] = value;
                                        if ((position += chunkLength) < packedLength) {
                                            chunkLength = packed.charAt(position);
                                            break;
                                        }
                                        strings = decoded;
                                        textKey = decoded[9];
                                        prefsKey = decoded[4];
                                        break outer;
                                    }
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u0005';
                                    position = -1;
                                    break;
                            }
                            key = 25;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        decoding = 0;
                        continue;
                    }
                    int keyPart = keyValue;
                    char[] target = buffer;
                    int charIndex = index;
                    while (true) {
                        char current = target[charIndex];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 8;
                                break;
                            case 1:
                                salt = 98;
                                break;
                            case 2:
                                salt = 99;
                                break;
                            case 3:
                                salt = 18;
                                break;
                            case 4:
                                salt = 51;
                                break;
                            case 5:
                                salt = 122;
                                break;
                            default:
                                salt = 118;
                                break;
                        }
                        target[charIndex] = (char) (current ^ (keyPart ^ salt));
                        index++;
                        if (keyValue != 0) {
                            decoding = 1;
                            break;
                        }
                        keyPart = keyValue;
                        target = buffer;
                        charIndex = keyValue;
                    }
                }
            }
        }
    }

    /**
     * Determines whether an update is in progress.
     */
    protected boolean isRunning() {
        return running.get();
    }

    /**
     * Sets the update-in-progress guard.
     * @param isRunning whether to set the flag on or off
     */
    protected void setRunning(boolean isRunning) {
        running.set(isRunning);
    }

    /**
     * Locks the binding while the widget is changed from the stored value, so that the change is not written back.
     * @param locked whether to lock or unlock
     */
    protected final void setLocked(boolean locked) {
        setRunning(locked);
    }

    /**
     * Gets variable store.
     * @return variable store
     */
    public final EvalContext getValueStore() {
        return context.getStore();
    }

    protected Context4 getContext() {
        return context;
    }

    /**
     * Constructs a binding to the property identified by the context.
     * @param context property context
     */
    protected ComponentBinding(@NotNull Context4 context) {
        if (context == null) {
            throw new IllegalArgumentException(strings[7]);
        }
        this.context = context;
    }

    /**
     * Updates tooltip and enabled state of the display component.
     * @param event change event, may be null
     */
    @Deprecated
    protected void updateState(PropertyEvent event) {
        String label = getLabelText();
        JComponent component = getComponent();
        if (CollectionUtil.isBlank(label)) {
            label = null;
        }
        component.setToolTipText(label);

        boolean enabled = getEnabledState() == EditMode.ENABLED;
        getComponent().setEnabled(enabled);
    }

    /**
     * Gets display component, creating it on first use.
     * @return Swing component widget
     */
    public JComponent getComponent() {
        if (component == null) {
            component = createComponent();
            LayoutRefresher r = new LayoutRefresher(this);
            component.addAncestorListener(r);
            component.addComponentListener(r);
            updateState((PropertyEvent) null);
        }
        return component;
    }

    /**
     * Gets the display component (see {@link #getComponent()}).
     * @return Swing component widget
     */
    public JComponent getPanel() {
        return getComponent();
    }

    /**
     * Template method
     * @see #getComponent()
     */
    protected abstract JComponent createComponent();

    /**
     * Formats value index for display.
     * @param component value number to show
     */
    String indexLabel(int component) {
        return strings[10] + component;
    }

    /**
     * Template method.
     * Defines layout constraints for intra-element structure.
     * @return MiG layout constraints
     */
    protected Callback createLayoutSpec() {
        return new LayoutConfig();
    }

    /**
     * Gets the property selection mode.
     * @return property type
     */
    protected final PropertyType getMode() {
        return context.getType();
    }

    /**
     * Gets the property selection mode (see {@link #getMode()}).
     * @return property type
     */
    protected final PropertyType getType() {
        return getMode();
    }

    /**
     * Gets the property being edited.
     * @return property name
     */
    protected final PropertyKey getKey() {
        return context.getKey();
    }

    /**
     * Gets the name of the property being edited.
     * @return property name
     */
    protected final String getPropertyName() {
        return getKey().name();
    }

    /**
     * Gets the display value from the context, falling back to the key name.
     * @return display value
     */
    @NotNull
    protected Message2 getEffectiveValue() {
        Message2 value = getContext().getDisplayValue();
        if (CollectionUtil.isEmpty(value, true)) {
            value = new LiteralMessage(getKey().name());
        }
        return value;
    }

    /**
     * Gets resource label for current property.
     * @return label text
     */
    protected String getLabelText() {
        Message2 text = getContext().getLabel();
        if (!CollectionUtil.isEmpty(text, true)) {
            return text.toString();
        } else {
            String labelText = "";
            PropertyKey key = getKey();
            if (key instanceof Property) {
                Property property = (Property) key;
                labelText = property.getLabel().toString();
                if (CollectionUtil.isBlank(labelText)) {
                    Object propertyValue = context.getStore().get(property);
                    if (propertyValue == null || propertyValue.toString().isEmpty()) {
                        return property.getDefaultValue().toString();
                    }
                    labelText = context.getStore().get(property).toString();
                }
            }
            if (CollectionUtil.isBlank(labelText)) {
                labelText = getKey().name();
            }
            return labelText;
        }
    }

    /**<p>
     * Template method.</p>
     * Called in synchronized context from handleChange(). Bindings override this or {@link #setValue}.
     * @param newValue updated value of the property
     */
    protected void applyValue(T newValue) {
        setValue(newValue);
    }

    /**
     * Shows a new value in the widget (the name some bindings override instead of {@link #applyValue}).
     * @param value value to display
     */
    public void setValue(T value) {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither applyValue nor setValue");
    }

    @Override
    public final void accept(T newValue) {
        handleChange(newValue);
    }

    /**
     * Sets component to new state.
     * @param mayValue value to apply to, and display in, widget
     */
    public final synchronized void handleChange(T mayValue) {
        if (isRunning()) {
            return;
        }
        try {
            setRunning(true);
            T newValue = convert(mayValue);
            applyValue(newValue);
        } finally {
            setRunning(false);
        }
    }

    /**
     * Supplier implementation
     * @see #fetchValue()
     */
    @Override
    public final T get() {
        return fetchValue();
    }

    /**
     * Gets value from widget.
     * @see #get()
     */
    protected abstract T fetchValue();

    /**
     * Gets the value currently displayed by the widget, without validation.
     * @return currently displayed value
     * @see #fetchValue()
     */
    public abstract T currentValue();

    /**
     * Gets the stored value of the bound property.
     * @return the value
     */
    protected final Object getRawValue() {
        return getValueStore().get(getKey());
    }

    /**
     * Type converter for use with fetchers.
     * @param in value whose type to convert
     */
    T convert(T in) {
        return in;
    }

    /**
     * Converts a stored value to the form the widget shows (a transform, a unit, ...); the value itself by default.
     * @param value stored value
     * @return value to show
     */
    protected Object convertToValue(Object value) {
        return value;
    }

    /**
     * Makes an independent copy of a value, so that a copied or pasted value does not share state with the stored one;
     * the value itself by default (immutable values).
     * @param value value to copy
     * @return the copy
     */
    protected T copyValue(T value) {
        return value;
    }

    /**
     * Changes fetcher output to necessary type or representation required to properly save value.
     * @param in value to save
     * @return value prepared for storage
     */
    Object toStored(T in) {
        return in;
    }

    /**
     * Submits current result to the data store. Convenience method.
     */
    protected final void refresh() {
        writeValue(currentValue());
    }

    /**
     * Stores the value if the property type accepts it; otherwise logs an error.
     *
     * @param value value to save
     */
    protected final synchronized void writeValue(T value) {
        int[] pallet = Callback.flags();
        if (isRunning()) {
            return;
        }
        try {
            setRunning(true);
            if (getMode().accepts(value)) {
                PropertyKey key = getKey();
                EvalContext store = getValueStore();
                if ( CollectionUtil.isEqual(store.get(key), value) ) {
                    return;
                }
                Object stored = toStored(value);
                store.put(getKey(), stored, true);
                if (pallet == null) {
                    return;
                }
            }

            if (getMode() != PropertyType.HYPERPATH) {
                Log.LOGGER.error(strings[0] +
                                context.getKey() + strings[6] + getMode() + strings[8] + value);
            }
        } catch (Exception | Error ex) {
            Throwable error = ex;
            Log.LOGGER.error(Log.describe(error, strings[1] + context.getKey() + strings[3]));
        } finally {
            setRunning(false);
        }
    }

    protected EditMode getEnabledState() {
        return context.getEditMode();
    }

    protected void installListener(Component target) {
        target.removeMouseListener(mouseHandler);
        target.addMouseListener(mouseHandler);
    }

    protected final boolean submitChildren(ParentNode menu) {
        Log.LOGGER.debug(strings[11]);
        List<?> children = menu.getChildren();
        List<MenuEntry> entries = new ArrayList<>();
        for (Object child : children) {
            List<MenuEntry> grill = ((ComponentBinding) child).getValidationErrors();
            if (grill != null) {
                entries.addAll(grill);
            }
        }
        if (entries.isEmpty()) {
            return false;
        }
        MenuContext menuContext = new MenuContext(ActionHandler.createActions(entries), menu);
        menuContext.show();
        return true;
    }

    /**
     * Gets the menu entries contributed by this binding.
     * @return entries, empty by default
     */
    public List<MenuEntry> getValidationErrors() {
        return new ArrayList<>(0);
    }

    protected void copyValue(int index) {
        var value = getValueStore().get(getKey());
        var data = new StringSelection(String.format(strings[5], value));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, null);
    }

    protected boolean pasteValue() {
        String pasted = (String) ClipboardAccess.read(DataFlavor.stringFlavor);
        var result = getValueStore().put(getKey(), pasted, true);
        if (!result) {
            Log.LOGGER.error(strings[2]);
        }
        return result;
    }

    /**
     * Base of editors that show a group of fields for one property (an axis matrix, for example).
     * @param <T> value type of the property
     */
    public abstract static class Expandable<T> extends ComponentBinding<T> {
        protected Expandable(@NotNull Context4 context) {
            super(context);
        }
    }
}
