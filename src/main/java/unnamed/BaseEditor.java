package unnamed;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Base of editors that make their widget themselves ({@link #getComponent()}) and show a caption label
 * ({@link #label}) beside it.
 * @param <T> value type
 */
public abstract class BaseEditor<T> extends ComponentBinding<T> {
    /** The item this editor is bound to. */
    protected final Context4 model;
    /** Caption of the editor. */
    protected final JLabel label = new JLabel();
    /** Widget shown instead of the editor while the property is read-only, made by subclasses. */
    protected JComponent readOnlyComponent;

    protected BaseEditor(Context4 model) {
        super(model);
        this.model = model;
        label.setText(getCaption().toString());
    }

    /** @return the item this editor is bound to */
    protected Context4 getModel() {
        return model;
    }

    /** @return how the property may be edited now */
    protected EditMode getEditMode() {
        return getEnabledState();
    }

    /** @return the value read from the store, in the editor's form */
    protected abstract T readValue();

    @Override
    protected T fetchValue() {
        return readValue();
    }

    /** @return the value the widget shows; the stored one unless a subclass reads its widget */
    public T getEditorValue() {
        return readValue();
    }

    @Override
    public T currentValue() {
        return getEditorValue();
    }

    /** @return the stored value, unconverted */
    protected Object getStoredValue() {
        return getRawValue();
    }

    /** Stores a value that the widget took. */
    protected void commitValue(T value) {
        writeValue(value);
    }

    /** Stores the value the widget shows now (a choice the user made). */
    protected void commitEdit() {
        commitValue(currentValue());
    }

    /** Brings the widget and the caption up to date. */
    protected void refresh(PropertyEvent event) {
        updateState(event);
        label.setText(getCaption().toString());
    }

    /** Lets a widget made by a subclass open the editor's pop-up menu. */
    protected void registerComponent(JComponent component) {
        installListener(component);
    }

    /** @return the caption text */
    protected Message2 getCaption() {
        return getEffectiveValue();
    }

    /** @return the tooltip text */
    protected String getToolTip() {
        return getLabelText();
    }

    /** @return the layout of the editor's widget */
    protected Callback createState() {
        return createLayoutSpec();
    }

    @Override
    protected JComponent createComponent() {
        return label;
    }
}
