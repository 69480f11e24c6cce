package unnamed;

import java.util.function.Function;

/** Keys of values that are shown and not edited (the read-only entries of an {@link ArrayPropertyPanel}). */
final class ReadOnlyControl {

    /**
     * Holds only the static factory; no instances are made.
     */
    private ReadOnlyControl() {
    }

    /** @return a key that reads its value through the getter, refuses every write and is read-only */
    static <C, V> EditorControl<C, V> create(PropertyType type, String name, Function<C, V> getter) {
        // The setter always returns false, so every write is refused, and the edit mode is
        // READ_ONLY for every target.
        return EvalContext.create(type, name, getter, (target, value) -> false, target -> EditMode.READ_ONLY);
    }
}
