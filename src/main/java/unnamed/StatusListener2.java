package unnamed;

import annotations.NotNull;

/**
 * Listens to the progress events of a {@link ListenerSource}. Sources call {@link #onEvent}; an
 * implementation overrides whichever of the three hooks fits it: onEvent passes to onStatusChanged,
 * which passes to onProgress.
 */
public interface StatusListener2 {
	/**
	 * Each hook passes to the next, so overriding only onProgress still receives every event.
	 * Overriding a higher hook cuts off the lower ones unless it calls them.
	 */
	default void onEvent(@NotNull ProgressEvent event) {
		onStatusChanged(event);
	}

	default void onStatusChanged(@NotNull ProgressEvent event) {
		onProgress(event);
	}

	default void onProgress(@NotNull ProgressEvent event) {
	}
}
