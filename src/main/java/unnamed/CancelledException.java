package unnamed;

import java.util.concurrent.CancellationException;

/** Thrown when a value that was waited for was cancelled before it was made. */
public class CancelledException extends CancellationException {

	/**
	 * Throwables are serializable; while this stays the same, serialized instances keep reading
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	public CancelledException(final String message) {
		super(message);
	}
}
