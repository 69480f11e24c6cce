package unnamed;

import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Something whose properties can be read and written through {@link PropertyKey}s.
 * {@link EvalContext} is the full form that editors and dialogs use.
 */
public interface Configurable {

    /** @return the keys of the properties this object holds ({@link EvalContext} lists them through its key names) */
    Stream<PropertyKey> getPropertyKeys();

    /** @return the name shown for this object */
    String getLabel();

    /**
     * @param name property name, as {@link PropertyKey#matchesKey(String)} compares it
     * @param context further arguments of the lookup (unused here)
     * @return the value of the first listed property of that name, null when there is none
     */
    default Object lookupProperty(String name, String... context) {
        // Keys are searched in stream order and the first match wins; context is ignored. The
        // value comes through get, so an override of get applies here.
        return getPropertyKeys().filter(key -> key.matchesKey(name)).findFirst().map(this::get).orElse(null);
    }

    /**
     * @param key property key
     * @return the property value, null when there is none
     */
    default Object get(PropertyKey key) {
        return key.getValue(this);
    }

    /**
     * Text of a property value, as shown in descriptions.
     * @param key property key
     * @return value text, empty when there is no value
     */
    default String getValueText(PropertyKey key) {
        Object value = key.getValue(this);
        // Reads key.getValue directly rather than through get, so an override of get does not
        // change the text. Null gives "", not "null".
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Creates a key that reads and writes its value through the given accessors.
     * @see EvalContext#create
     */
    static <C, V> PropertyKey createProperty(PropertyType type, String name, Function<C, V> getter,
                                             BiPredicate<C, V> setter, Function<C, EditMode> access) {
        // Only hands its arguments on to EvalContext.create.
        return EvalContext.create(type, name, getter, setter, access);
    }
}
