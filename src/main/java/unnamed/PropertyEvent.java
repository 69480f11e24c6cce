package unnamed;

import java.util.EventObject;

/** Tells an editor that a property of its context changed. */
public class PropertyEvent extends EventObject {
    /**
     * EventObject is serializable; key and value are left out of its serialized form and come back
     * null.
     */
    private final transient PropertyKey key;
    private final transient Object value;

    /**
     * @param source context whose property changed
     * @param key the property
     * @param value its new value
     */
    public PropertyEvent(Object source, PropertyKey key, Object value) {
        super(source);
        this.key = key;
        this.value = value;
    }

    public PropertyKey getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
