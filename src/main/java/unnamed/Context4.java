package unnamed;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JComponent;

/**
 * An item that edits one property ({@link #axis}) of a context ({@link #source}): the model that an editor
 * ({@link ComponentBinding}) is bound to.
 */
public abstract class Context4 implements PropertyItem {
    /** Label of the item. */
    public final Message2 name;
    /** The edited property. */
    public final PropertyKey axis;
    /** The context that holds the property. */
    public final EvalContext source;
    /** Layout of the item's widget, may be null. */
    public final Callback parent;
    private ComponentBinding<?> editor;

    /**
     * layout may be null; the item then has no layout of its own.
     */
    protected Context4(Message2 name, PropertyKey key, EvalContext source, Callback layout) {
        this.name = name;
        this.axis = key;
        this.source = source;
        this.parent = layout;
    }

    /** @return the editor of this item (made by {@link NodeEditorUtils#createEditor} for plain items) */
    public abstract ComponentBinding<?> build();

    @Override
    public JComponent getComponent() {
        // The editor is built on first use and kept, so later calls return the same widget. When
        // build() gives null, nothing is kept and the next call tries again.
        if (editor == null) {
            editor = build();
        }
        return editor == null ? null : editor.getComponent();
    }

    @Override
    public EvalContext getStore() {
        return source;
    }

    @Override
    public PropertyKey getKey() {
        return axis;
    }

    /** @return the value type of the edited property (a list edited entry by entry: the list's type, not its entries') */
    public PropertyType getType() {
        // With no property the type is NONE. A PropertyDefinition answers with its value type and
        // any other key with its own type.
        return axis == null ? PropertyType.NONE : axis instanceof PropertyDefinition ? axis.getValueType() : axis.getType();
    }

    /** @return the label of the item, null or empty when it has none */
    public Message2 getLabel() {
        return name;
    }

    /** @return the text that the editor shows for the property */
    public Message2 getDisplayValue() {
        return name;
    }

    /** @return the text of the property itself */
    public Message2 getDescription() {
        // With no property this is EMPTY, never null.
        return axis == null ? Message2.EMPTY : axis.getMessages();
    }

    @Override
    public String getName() {
        // A label that is set and not empty wins. Otherwise the property's name is used, or ""
        // when there is no property either.
        if (name != null && !name.toString().isEmpty()) {
            return name.toString();
        }
        return axis == null ? "" : axis.name();
    }

    /** @return how the property may be edited now */
    public EditMode getEditMode() {
        // Without a context or property the item is HIDDEN. Otherwise the context decides for this
        // property.
        return source == null || axis == null ? EditMode.HIDDEN : source.getEditMode(axis);
    }

    /** @see #getEditMode() */
    public EditMode getState() {
        return getEditMode();
    }

    /** @see #getEditMode() */
    public EditMode getBinding() {
        return getEditMode();
    }

    /** @return the current value of the property */
    public Object getValue() {
        return source == null || axis == null ? null : source.getValue(axis);
    }

    /** @return the current value as a file location (path properties), null when it is none */
    public ChangeSource getSource() {
        // A ChangeSource is passed on as it is. A Path or String is wrapped in a new one, the
        // String read as a path. Any other value gives null.
        Object value = getValue();
        if (value instanceof ChangeSource changeSource) {
            return changeSource;
        }
        if (value instanceof Path path) {
            return new ChangeSource(path);
        }
        if (value instanceof String text) {
            return new ChangeSource(text, Path.class);
        }
        return null;
    }

    @Override
    public void appendDescription(List<String> lines, int depth) {
        String text = source == null || axis == null ? "" : source.getValueText(axis);
        // Indented two spaces per level, so depth 2 gives four spaces; a negative depth counts as
        // 0. The ": value" part is left out when the value text is empty.
        lines.add("  ".repeat(Math.max(0, depth)) + getName() + (text.isEmpty() ? "" : ": " + text));
    }
}
