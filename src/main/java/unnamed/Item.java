package unnamed;

import java.util.EventListener;
import java.util.Map;

public interface Item {

	Category getGroup();

	/** The task that works on the item (its progress shows in the item's tree row); none unless the item runs one. */
	default javax.swing.SwingWorker<?, ?> getTask() {
		return null;
	}

	boolean isExcluded();

	String getGroupKey();

	int getIndex();

	Map<String, EventListener> getProperties();
}
