package unnamed;

import java.util.HashMap;

/** Objects kept by key (icons for values, or further groups), read back as the type the caller asks for. */
public class ObjectConverterGroup extends HashMap<Object, Object> {

    /** The object stored for key if it is of that type, else null. */
    public <T> T getOf(Object key, Class<T> type) {
        Object value = get(key);
        // A missing key and a value of another type both give null.
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
