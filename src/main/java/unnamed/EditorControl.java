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
        C c = cast(context);
        return c == null || getter == null ? null : getter.apply(c);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean setValue(Configurable context, Object value, boolean notify) {
        C c = cast(context);
        if (c == null || setter == null) {
            return false;
        }
        return setter.test(c, (V) value);
    }

    @Override
    public EditMode resolveAccess(Configurable context) {
        if (setter == null) {
            return EditMode.READ_ONLY;
        }
        C c = cast(context);
        return c == null || access == null ? EditMode.ENABLED : access.apply(c);
    }

    @SuppressWarnings("unchecked")
    private C cast(Configurable context) {
        try {
            return (C) context;
        } catch (ClassCastException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
