/*
 * The default accept passes getModel() to app.addSource.
 */
package unnamed;

import annotations.NotNull;

public interface Visitable
{
	default void accept(@NotNull App app)
	{
		app.addSource(getModel());
	}

	CaptureSource getModel();
}
