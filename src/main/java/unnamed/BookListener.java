/*
 * Listener called with a non-null ResultEvent when something changes.
 */
package unnamed;

import annotations.NotNull;

import java.util.EventListener;

public interface BookListener extends EventListener {
	void onChanged (
		@NotNull ResultEvent orderEvent);
}
