package unnamed;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** The text part of an editor widget: reads ({@link #get()}) and shows ({@link #accept}) the value as text. */
public interface ValueEditor extends Supplier<String>, Consumer<String> {
}
