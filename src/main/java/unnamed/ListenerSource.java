/*
 * Adds, removes and notifies progress listeners, all working on the one list that getListeners
 * returns. publish only forwards to notifyListeners.
 */
package unnamed;

import java.util.List;

import annotations.NotNull;

/** Something that reports its progress to a list of {@link StatusListener2}s. */
public interface ListenerSource {
	@NotNull
	List<StatusListener2> getListeners();

	default void addListener(StatusListener2 listener) {
		// Null and duplicate listeners are skipped, so each listener hears each event once.
		if (listener != null && !getListeners().contains(listener))
			getListeners().add(listener);
	}

	default void removeListener(StatusListener2 listener) {
		getListeners().remove(listener);
	}

	default void notifyListeners(ProgressEvent event) {
		for (StatusListener2 listener : getListeners())
			listener.onEvent(event);
	}

	default void publish(ProgressEvent event) {
		notifyListeners(event);
	}
}
