package unnamed;

import java.util.EventListener;

/**
 * A dialog that lists a model and is told when it changes ({@link AppContext3#fireModelChanged}): the import dialog
 * filters its files again, the item picker shows its pairs again.
 */
public interface ItemListener2 extends EventListener {

	/** The model changed. */
	default void onChange(ModelEvent2 event) {
	}

	/** The table of the model changed; handled as {@link #onChange} unless overridden. */
	default void onTableChanged(ModelEvent2 event) {
		// A listener that overrides only onChange therefore hears table changes too.
		onChange(event);
	}
}
