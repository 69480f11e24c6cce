package unnamed;

/**
 * Numeric field item made for a plain item of a numeric type: the property is found by its name in the
 * context, or stands for itself when the context does not list it.
 */
public class FieldContext extends ControlModel {

    /**
     * @param owner context that holds the property
     * @param name property name
     * @param value the property value when the field is made; its class gives the type of an unlisted property
     * @param options layout of the field, may be null
     */
    public FieldContext(EvalContext owner, String name, Object value, Callback options) {
        super(new LiteralMessage(name), keyFor(owner, name, value), owner, options);
    }

    /**
     * This is static because it runs inside the super call, before the instance exists.
     */
    private static PropertyKey keyFor(EvalContext owner, String name, Object value) {
        // A property the context lists wins over any type inferred from the value.
        PropertyKey key = PropertyKey.resolve(name, owner);
        if (key != null) {
            return key;
        }
        // Only Integer and Long count as INTEGER. Any other Number, Short and Byte included, is
        // SCALE. Null and non-numbers are UNKNOWN.
        PropertyType type = value instanceof Integer || value instanceof Long ? PropertyType.INTEGER
                : value instanceof Number ? PropertyType.SCALE : PropertyType.UNKNOWN;
        return new PropertyKey.Named(name, type);
    }
}
