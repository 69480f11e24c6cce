/*
 * Static map from event source to its listener list, shared by every source. Lists are created on
 * first lookup, so callers always get a list back. Sources are matched by their equals and
 * hashCode.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenerRegistry {

	private static Map<EventSource, List<EditListener>> listenersByElement = new HashMap<>();


	/**
	 * The first lookup for a source stores an empty list, so the returned list is the live one
	 * that later adds and removes change.
	 */
	public static List<EditListener> getListeners(EventSource e) {
		List<EditListener> listeners = listenersByElement.get(e);
		if (listeners == null) {
			listeners = new ArrayList<>();
			listenersByElement.put(e, listeners);
		}
		return listeners;
	}

	public static void addListener(EventSource e, EditListener l) {
		List<EditListener> listeners = getListeners(e);
		// A listener equal to one already registered is not added again, so it runs at most once
		// per dispatch.
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public static void removeListener(EventSource element, EditListener listener) {
		getListeners(element).remove(listener);
	}

	public static void clearListeners(EventSource e) {
		// Replaces the list instead of emptying it, so a list fetched earlier keeps its old
		// contents.
		listenersByElement.put(e, new ArrayList<>());
	}

}
