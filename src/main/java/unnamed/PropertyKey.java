package unnamed;

import java.util.Objects;

/**
 * Identifies a property that an {@link EvalContext} holds: its name and its value type.
 * Enums of property names implement it; {@link Property} implements it for rule-defined properties.
 */
public interface PropertyKey {

    /** Rule result meaning "every rule-defined property". */
    PropertyKey ALL = new Named("ALL", PropertyType.GENERIC_LIST);
    /** Rule result meaning "nothing to show". */
    PropertyKey EMPTY = new Named("EMPTY", PropertyType.EMPTY);
    /** Path of the image shown for a node. */
    PropertyKey IMAGE_PATH = new Named("IMAGE_PATH", PropertyType.PATH);

    /** @return the name of the property */
    String name();

    /** @return the value type of the property */
    default PropertyType getType() {
        // getType and getValueType default to each other's result, ending at UNKNOWN; overriding
        // getValueType changes both, overriding only getType (as Named does) leaves getValueType
        // at UNKNOWN.
        return getValueType();
    }

    /** @return the name of the property (same as {@link #name()}) */
    default String getName() {
        return name();
    }

    /**
     * @param text a name, as a column header or a rules file writes it
     * @return whether it names this property (case ignored)
     */
    default boolean matchesKey(String text) {
        // Blanks around the text are ignored: " points " matches a key named POINTS. Null never
        // matches.
        return text != null && text.trim().equalsIgnoreCase(name());
    }

    /** @see #matchesKey(String) */
    default boolean hasName(String text) {
        return matchesKey(text);
    }

    /** @return the value type of the property (same as {@link #getType()}) */
    default PropertyType getValueType() {
        return PropertyType.UNKNOWN;
    }

    /** @return the text shown for this key */
    default Message2 getMessages() {
        // The default label is the bare name as literal text, not a translated message.
        return new LiteralMessage(name());
    }

    /** @return the label shown for this key */
    default Message2 getLabel() {
        return getMessages();
    }

    /** @return how this key may be edited on the context, with its current value there */
    default EditMode getEditMode(EvalContext context) {
        // The context is asked with its current value of this key.
        return context.getAccess(this, context.getValue(this));
    }

    /**
     * Reads the value of this key on a context that does not hold it itself.
     * @param context context asked, may be null
     * @return the value, null by default
     */
    default Object getValue(Configurable context) {
        return null;
    }

    /**
     * Writes the value of this key on a context that does not hold it itself.
     * @return whether the value was taken; false by default
     */
    default boolean setValue(Configurable context, Object value, boolean notify) {
        return false;
    }

    /**
     * @param context context asked, may be null
     * @return how this key may be edited on a context that does not decide it itself
     */
    default EditMode resolveAccess(Configurable context) {
        return EditMode.ENABLED;
    }

    /** @return how this key may be edited on the holder's value */
    default EditMode accessFor(ValueHolder holder) {
        // A holder that is not Configurable, or null, is resolved with a null context.
        return resolveAccess(holder instanceof Configurable c ? c : null);
    }

    /** @return this key's value in the holder */
    default Object readValue(ValueHolder holder) {
        // A Configurable holder is read through this key's getValue (null by default), never
        // through its own getValue; a null holder gives null.
        return holder instanceof Configurable c ? getValue(c) : holder == null ? null : holder.getValue();
    }

    /**
     * @param type wanted key type
     * @return this key as the given type, or null when it is another kind of key
     */
    default <T> T unwrap(Class<T> type) {
        // Null when the key is not of the type; the same key object is returned otherwise.
        return type.isInstance(this) ? type.cast(this) : null;
    }

    /** @see #unwrap(Class) */
    default <T> T getKeyOf(Class<T> type) {
        return unwrap(type);
    }

    /** @see #unwrap(Class) (WrapperItem: {@code key.getProperty(IsolationState.class)}) */
    default <T> T getProperty(Class<T> type) {
        return unwrap(type);
    }

    /** @see #unwrap(Class) */
    default <T> T as(Class<T> type) {
        return unwrap(type);
    }

    /** @see #unwrap(Class) */
    default <T> T asType(Class<T> type) {
        return unwrap(type);
    }

    /** @see #unwrap(Class) */
    default <T> T getAttribute(Class<T> type) {
        return unwrap(type);
    }

    /** @see #unwrap(Class) */
    default <T> T getAs(Class<T> type) {
        return unwrap(type);
    }

    /** @see #unwrap(Class) */
    default <T> T lookup(Class<T> type) {
        return unwrap(type);
    }

    /**
     * Finds the key of a context by its name (case ignored), one of the rule results ALL and EMPTY, or else a
     * property that the loaded rules define ({@link Property#findByName}).
     * @param name key name, may be null
     * @param ctx context whose keys are searched
     * @return the key, or null when there is none of that name
     */
    static PropertyKey resolve(String name, EvalContext ctx) {
        if (name == null) {
            return null;
        }
        // ALL and EMPTY are checked first, so a context key named "all" or "empty" is never found
        // by name.
        if (ALL.name().equalsIgnoreCase(name)) {
            return ALL;
        }
        if (EMPTY.name().equalsIgnoreCase(name)) {
            return EMPTY;
        }
        if (ctx != null) {
            // Null keys are skipped; when names differ only in case, the first in the stream's
            // order wins.
            PropertyKey key = ctx.getPropertyKeys()
                    .filter(Objects::nonNull)
                    .filter(k -> name.equalsIgnoreCase(k.name()))
                    .findFirst()
                    .orElse(null);
            if (key != null) {
                return key;
            }
        }
        // Falls back to rule-defined properties; this too may give null.
        return Property.findByName(name);
    }

    /**
     * Writes a value into the property of the given name of an item.
     * @param item item, an {@link EvalContext}
     * @param name property name
     * @param value new value
     * @return whether the item took the value
     */
    static boolean setValue(Object item, String name, Object value) {
        // Items that are not an EvalContext, null included, take no value.
        if (!(item instanceof EvalContext ctx)) {
            return false;
        }
        PropertyKey key = resolve(name, ctx);
        // The rule results ALL and EMPTY are not writable properties.
        if (key == null || key == ALL || key == EMPTY) {
            return false;
        }
        return ctx.setValue(key, value, true);
    }

    /** A key that is only a name and a type. */
    record Named(String name, PropertyType type) implements PropertyKey {
        /**
         * The record's type component backs getType; getValueType still gives UNKNOWN.
         */
        @Override
        public PropertyType getType() {
            return type;
        }

        @Override
        public String toString() {
            // The bare name, not the record form with its type.
            return name;
        }
    }
}
