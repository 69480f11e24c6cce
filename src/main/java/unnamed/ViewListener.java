package unnamed;

import java.util.EventListener;

/** Told by an {@link ImagePanel} when the user clicks or drags in its image; the holder's settings name the panel and the point. */
public interface ViewListener extends EventListener {

	/**
	 * The only method, so a lambda can serve as the listener.
	 */
	public void accept(SourceHolder event);

}
