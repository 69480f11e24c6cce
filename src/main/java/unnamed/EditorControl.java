package unnamed;

import java.util.function.BiPredicate;
import java.util.function.Function;

/**
 * A property key that carries its own accessors: it reads, writes and checks its value on the context
 * (of type C) that it is asked about. Created by {@link EvalContext#create}.
 * @param <C> type of the context that holds the value
 * @param <V> value type
 */
public class EditorControl<C, V> implements PropertyKey {
    private final PropertyType type;
    private final String name;
    private final Function<C, V> getter;
    private final BiPredicate<C, V> setter;
    private final Function<C, EditMode> access;

    public EditorControl(PropertyType type, String name, Function<C, V> getter, BiPredicate<C, V> setter,
                         Function<C, EditMode> access) {
        this.type = type;
        this.name = name;
        this.getter = getter;
        this.setter = setter;
        this.access = access;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public PropertyType getType() {
        return type;
    }

    @Override
    public Object getValue(Configurable context) {
        return read(context);
    }

    @Override
    public boolean setValue(Configurable context, Object value, boolean notify) {
        return write(context, value);
    }

    @Override
    public EditMode resolveAccess(Configurable context) {
        return access(context);
    }

    /**
     * @param target the object that holds the value (a context, or the object a {@link NullHandler} wraps)
     * @return the value, null when the target is of another kind
     */
    @SuppressWarnings("unchecked")
    public Object read(Object target) {
        if (target == null || getter == null) {
            return null;
        }
        try {
            // The cast is unchecked, so a target of another kind fails inside the getter when it
            // is used as C. A ClassCastException thrown by the getter itself also reads as null.
            return getter.apply((C) target);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /** @return whether the target took the value */
    @SuppressWarnings("unchecked")
    public boolean write(Object target, Object value) {
        if (target == null || setter == null) {
            return false;
        }
        try {
            // A value of the wrong type fails the same way. A null value goes to the setter as it
            // is.
            return setter.test((C) target, (V) value);
        } catch (ClassCastException e) {
            return false;
        }
    }

    /** @return how the value may be edited on the target */
    @SuppressWarnings("unchecked")
    public EditMode access(Object target) {
        // Without a setter the value is read-only, whatever the access function says.
        if (setter == null) {
            return EditMode.READ_ONLY;
        }
        if (target == null || access == null) {
            // With no target or no access function, a writable value counts as editable.
            return EditMode.ENABLED;
        }
        try {
            return access.apply((C) target);
        } catch (ClassCastException e) {
            // A target of another kind is shown but greyed out.
            return EditMode.DISABLED;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
