package unnamed;

import java.util.EventListener;
import java.util.Map;

public interface Item {

	Category getGroup();

	boolean isExcluded();

	String getGroupKey();

	int getIndex();

	Map<String, EventListener> getProperties();
}
