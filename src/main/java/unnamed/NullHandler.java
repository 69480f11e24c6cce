package unnamed;

/**
 * Context around one object that holds no properties of its own: keys that carry their accessors
 * ({@link EditorControl}) read and write their value on the wrapped object; other keys have no value.
 * @param <T> type of the wrapped object
 */
public class NullHandler<T> implements EvalContext {
    private final T target;

    public NullHandler(T target) {
        this.target = target;
    }

    public T getTarget() {
        return target;
    }

    @Override
    public Object getValueFor(PropertyKey key) {
        // Only keys that carry their own accessors reach the wrapped object; any other key reads
        // as null.
        return key instanceof EditorControl<?, ?> control ? control.read(target) : null;
    }

    @Override
    public boolean setValueFor(PropertyKey key, Object value, boolean notify) {
        // notify is not used; false for a key without accessors or when the control refuses the
        // write.
        return key instanceof EditorControl<?, ?> control && control.write(target, value);
    }

    @Override
    public EditMode resolveState(PropertyKey key, Object value) {
        // A key without accessors is always hidden.
        return key instanceof EditorControl<?, ?> control ? control.access(target) : EditMode.HIDDEN;
    }
}
