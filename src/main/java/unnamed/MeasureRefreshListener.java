package unnamed;

import java.util.EventListener;

/**
 * Told by a {@link MeasurePanel} that its controls should be redrawn. (The panel's listeners had the name of
 * the application's {@link RefreshListener}, a different class.)
 */
public interface MeasureRefreshListener extends EventListener {

	/** @param values the panel that changed, with room for two more values */
	void refresh(ObjectTripleCopy values);
}
