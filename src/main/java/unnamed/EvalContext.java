package unnamed;

import java.util.Observer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * A set of properties that editors show and change: the selected object, a dialog, a settings page.
 * <p>
 * Implementations name their methods in several ways; each name below
 * falls through to the next one, so that a caller of the first name in a group reaches whichever one an
 * implementation overrides: keys {@link #getPropertyKeys()}, values {@link #getValue(PropertyKey)},
 * writes {@link #setValue(PropertyKey, Object, boolean)}, access {@link #getAccess(PropertyKey, Object)},
 * label {@link #getLabel()}. Without an override, a key reads and writes itself on the context.
 */
public interface EvalContext extends Configurable {

    /** Set when an editor has changed a value that is not yet committed. */
    PropertyKey EDITED = new PropertyKey.Named("EDITED", PropertyType.BOOLEAN);
    /** Set when an interactive edit is committed. */
    PropertyKey COMMITTED = new PropertyKey.Named("COMMITTED", PropertyType.BOOLEAN);
    /** Key of items that edit no property. */
    PropertyKey NO_PROPERTY = new PropertyKey.Named("NO_PROPERTY", PropertyType.NONE);

    // ---- keys

    /** @return the keys of the properties this context holds */
    default Stream<PropertyKey> getPropertyKeys() {
        // Each name calls the next one. Override any one of them and the names before it follow;
        // an override that calls an earlier name recurses without end.
        return getKeys();
    }

    default Stream<PropertyKey> getKeys() {
        return getChildren();
    }

    default Stream<PropertyKey> getChildren() {
        return getSettingKeys();
    }

    default Stream<PropertyKey> getSettingKeys() {
        return streamEntries();
    }

    default Stream<PropertyKey> streamEntries() {
        return getAllKeys();
    }

    default Stream<PropertyKey> getAllKeys() {
        return keys();
    }

    default Stream<PropertyKey> keys() {
        return propertyKeys();
    }

    default Stream<PropertyKey> propertyKeys() {
        return getItems();
    }

    default Stream<PropertyKey> getItems() {
        return getSteps();
    }

    default Stream<PropertyKey> getSteps() {
        // The end of the chain: with no override, a context has no keys.
        return Stream.empty();
    }

    // ---- values

    /**
     * @param key property key
     * @return the value of the property, null when it has none
     */
    default Object getValue(PropertyKey key) {
        // The chain ends in getValueFor, which asks the key itself for its value.
        return getValueFor(key);
    }

    /**
     * @return the source an editor of the key reads its value from: the key's value in this context, read anew on
     *         each call, else (when the context holds none) the value the binding (the editor's panel) holds
     */
    default java.util.function.Supplier<Object> bind(PropertyKey key, java.util.function.Supplier<?> binding) {
        // The value is read again on every get; the binding is used only while the context's value
        // is null.
        return () -> {
            Object value = getValue(key);
            return value != null ? value : binding.get();
        };
    }

    default Object getValueFor(PropertyKey key) {
        // A null key reads as null.
        return key == null ? null : key.getValue(this);
    }

    /** @see #getValue(PropertyKey) */
    default Object get(PropertyKey key) {
        return getValue(key);
    }

    /** @see #getValue(PropertyKey) */
    default Object getProperty(PropertyKey key) {
        return getValue(key);
    }

    @Override
    default String getValueText(PropertyKey key) {
        Object value = getValue(key);
        // A null value shows as empty text, never as "null".
        return value == null ? "" : String.valueOf(value);
    }

    /** @see #getValue(PropertyKey) */
    default Object read(PropertyKey key) {
        return getValue(key);
    }

    /**
     * Compares the value of a property with another value.
     * @param key property key
     * @param other value to compare with
     * @param resultOnUnsupportedCombination answer when the two values cannot be compared
     * @return whether the values are equal (numbers by value, comparables by order)
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    default boolean matches(PropertyKey key, Object other, boolean resultOnUnsupportedCombination) {
        Object value = getValue(key);
        // Two nulls match; null against a value never matches, whatever
        // resultOnUnsupportedCombination says.
        if (value == null || other == null) {
            return value == other;
        }
        if (value.equals(other)) {
            return true;
        }
        // Numbers compare as doubles, so Integer 2 matches Double 2.0; Double.compare treats NaN
        // as equal to NaN and 0.0 as unequal to -0.0.
        if (value instanceof Number a && other instanceof Number b) {
            return Double.compare(a.doubleValue(), b.doubleValue()) == 0;
        }
        // compareTo is used only when other is an instance of value's class, so it can't get a
        // foreign type.
        if (value instanceof Comparable c && value.getClass().isInstance(other)) {
            return c.compareTo(other) == 0;
        }
        // The caller's answer applies only to unrelated classes; related but unequal values give
        // false.
        if (!value.getClass().isInstance(other) && !other.getClass().isInstance(value)) {
            return resultOnUnsupportedCombination;
        }
        return false;
    }

    /**
     * Writes a property value.
     * @param key property key
     * @param value new value
     * @param notify whether this is the last (committing) change, so that observers are told
     * @return whether the value was taken
     */
    default boolean setValue(PropertyKey key, Object value, boolean notify) {
        // The chain ends in key.setValue; override any name in it to take the writes.
        return applyValue(key, value, notify);
    }

    default boolean applyValue(PropertyKey key, Object value, boolean notify) {
        return setValueFor(key, value, notify);
    }

    default boolean setValueFor(PropertyKey key, Object value, boolean notify) {
        // A null key refuses the write.
        return key != null && key.setValue(this, value, notify);
    }

    /** @see #setValue(PropertyKey, Object, boolean) */
    default boolean put(PropertyKey key, Object value, boolean notify) {
        return setValue(key, value, notify);
    }

    /** @see #setValue(PropertyKey, Object, boolean) */
    default boolean set(PropertyKey key, Object value, boolean notify) {
        return setValue(key, value, notify);
    }

    /**
     * Handles a change that an editor made: writes the value.
     * @return whether the value was taken
     */
    default boolean handleChange(PropertyKey key, Object value, boolean notify) {
        return setValue(key, value, notify);
    }

    // ---- access

    /**
     * @param key property key
     * @param value value the property would take, may be null
     * @return how the property may be edited
     */
    default EditMode getAccess(PropertyKey key, Object value) {
        // The chain ends in key.resolveAccess.
        return checkEnabled(key, value);
    }

    default EditMode checkEnabled(PropertyKey key, Object value) {
        return resolve(key, value);
    }

    default EditMode resolve(PropertyKey key, Object value) {
        return getState(key, value);
    }

    default EditMode getState(PropertyKey key, Object value) {
        return resolveState(key, value);
    }

    default EditMode resolveState(PropertyKey key, Object value) {
        // The default ignores the value argument: only the key and the context decide, and a null
        // key is HIDDEN.
        return key == null ? EditMode.HIDDEN : key.resolveAccess(this);
    }

    /** @return how the property may be edited with its current value */
    default EditMode getEditMode(PropertyKey key) {
        // Asks with the current value, so overrides that look at the value see what is shown now.
        return getAccess(key, getValue(key));
    }

    /** @see #getAccess(PropertyKey, Object) */
    default EditMode getEditMode(PropertyKey key, Object value) {
        return getAccess(key, value);
    }

    // ---- observers

    default void addObserver(PropertyKey key, Observer observer) {
    }

    /**
     * The observer methods do nothing by default; notifyValue reaches notifyObservers.
     */
    default void removeObserver(PropertyKey key, Observer observer) {
    }

    default void notifyObservers(PropertyKey key, Object value) {
    }

    default void notifyValue(PropertyKey key, Object value) {
        notifyObservers(key, value);
    }

    // ---- label

    /** @return the name shown for this context */
    default String getLabel() {
        // The chain ends in the simple class name, which is empty for an anonymous class.
        return getTitle();
    }

    default String getTitle() {
        return getTitleText();
    }

    default String getTitleText() {
        return getTitle3();
    }

    default String getTitle3() {
        return getTitle2();
    }

    default String getTitle2() {
        return getTypeName();
    }

    default String getTypeName() {
        return getClass().getSimpleName();
    }

    /** @return an identifier of this context, for logs and descriptions */
    default String getIdentifier() {
        // Defaults to the label, so the identifier and the descriptor follow a label override.
        return getLabel();
    }

    /** @return a description of this context, for logs (implementations may return a richer descriptor object) */
    default Object getDescriptor() {
        return getIdentifier();
    }

    // ---- keys that carry their accessors

    /**
     * Creates a key whose value is read, written and checked through the given functions on the
     * context it is asked about.
     * @param type value type
     * @param name key name
     * @param getter reads the value from a context
     * @param setter writes the value into a context, telling whether it took it
     * @param access how the value may be edited on a context
     */
    static <C, V> EditorControl<C, V> create(PropertyType type, String name, Function<C, V> getter,
                                     BiPredicate<C, V> setter, Function<C, EditMode> access) {
        return new EditorControl<>(type, name, getter, setter, access);
    }

    /**
     * Creates an editable key over a measurement (a spinner's value): read, written and enabled through the accessors.
     */
    static EditorControl<Measurement<DisplayItem>, Object> editable(PropertyType type, String name,
            Function<Measurement<DisplayItem>, Object> getter, BiPredicate<Measurement<DisplayItem>, Object> setter,
            Function<Measurement<DisplayItem>, EditMode> access) {
        return create(type, name, getter, setter, access);
    }

    /**
     * Creates a read-only key over a measurement: it shows the getter's value and refuses every write.
     */
    static EditorControl<Measurement<DisplayItem>, Object> readOnly(PropertyType type, String name,
            Function<Measurement<DisplayItem>, Object> getter) {
        // Every write is refused and the key is READ_ONLY for every target.
        return create(type, name, getter, (target, value) -> false, target -> EditMode.READ_ONLY);
    }

    /**
     * Creates a button key: its value is the button description, writing it runs the action.
     */
    static <C, B> ActionFactory<C, B> createAction(PropertyType type, String name, Function<C, B> factory,
                                                   BiPredicate<C, Object> action, Function<C, EditMode> access) {
        return new ActionFactory<>(type, name, factory, action, access);
    }
}
