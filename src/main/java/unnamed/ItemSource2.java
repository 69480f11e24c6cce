package unnamed;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Item of a property that takes one of a list of values, shown as a combo box ({@link ObjectComboEditor}).
 * @param <T> value type
 */
public class ItemSource2<T> extends ButtonItem {
    /**
     * Asked on every getItems call; the list is never cached, so it follows changes in the source.
     */
    private final Supplier<T[]> values;
    private final Function<T, String> toText;

    /**
     * @param values the values to choose from (asked each time the list is shown)
     * @param toText text of a value, null for {@link String#valueOf}
     */
    public ItemSource2(Message2 label, PropertyKey key, EvalContext owner, Supplier<T[]> values,
                       Function<T, String> toText, Callback options) {
        super(label, key, owner, options);
        this.values = values;
        this.toText = toText;
    }

    /** @return the values to choose from */
    public T[] getItems() {
        return values.get();
    }

    /** @return the text shown for a value */
    public String toDisplayString(T value) {
        if (value == null) {
            return "";
        }
        // A null value shows as "", never as "null".
        return toText == null ? String.valueOf(value) : toText.apply(value);
    }

    @Override
    public ComponentBinding<?> build() {
        // A new editor on each build, all reading this item.
        return new ObjectComboEditor<>(this);
    }
}
