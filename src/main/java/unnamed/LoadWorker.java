package unnamed;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Runs a configured {@link FileLoader} in the background (ItemValidationHelper.exportItems) and, once it is done,
 * keeps the document it made and runs the callback on the event thread. (Not the {@code Exporter} interface that
 * ScanSettingsDialog implements: that is another thing under that name.)
 */
public class LoadWorker extends SwingWorker<Document3, Void> {

	private final FileLoader loader;
	private Runnable callback;
	private Document3 result;

	public LoadWorker(FileLoader loader) {
		this.loader = loader;
	}

	/** Sets what runs on the event thread when the loader is done (the result is then set). */
	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	/** The document the loader made; null before it is done or when it failed (the reason is logged). */
	public Document3 getResult() {
		return result;
	}

	@Override
	protected Document3 doInBackground() {
		// Runs off the event thread, so the loader must not touch Swing components.
		return loader.load();
	}

	@Override
	protected void done() {
		try {
			// done() runs after the background work ends, so get() does not wait here; a failure
			// in load() arrives as ExecutionException.
			result = get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			Log.logger.error(Log.stackTrace(e.getCause()));
		}
		// Runs after a failure too, so the callback must handle a null result.
		if (callback != null) {
			callback.run();
		}
	}
}
