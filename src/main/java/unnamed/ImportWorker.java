package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Runs the file imports that the import dialog prepared, one after the other in the background, telling the progress
 * dialog how far it got and what it reads, and calls back when all are done.
 */
public class ImportWorker extends ProgressWorker {

	/**
	 * Filled by the dialog before the worker starts; files load in list order.
	 */
	private final List<FileLoader> tasks = new ArrayList<>();
	private final BiConsumer<Float, String> progress;

	/**
	 * @param reporter       the progress panel, or null
	 * @param progressDialog the dialog that shows the progress
	 * @param progress       told the percentage done and a status text
	 * @param onDone         run on the event thread when the imports are over
	 */
	public ImportWorker(ProgressPanel reporter, ArrayUtil progressDialog, BiConsumer<Float, String> progress,
			Runnable onDone) {
		super(reporter);
		this.progress = progress;
		setOnDone(onDone);
	}

	/** The imports to run; the dialog adds to it before the worker starts. */
	public List<FileLoader> getTasks() {
		return tasks;
	}

	/** Where the imports report their messages. */
	public void setSettings(ParserSettings2 settings) {
		setDelegate(settings);
	}

	public ParserSettings2 getSettings() {
		return getDelegate();
	}

	@Override
	public Integer doInBackground() {
		int total = tasks.size();
		int imported = 0;
		// Cancelling is checked here only between files.
		for (int i = 0; i < total && !isCancelRequested(); i++) {
			FileLoader loader = tasks.get(i);
			String name = loader.getFile() != null ? loader.getFile().getName() : "";
			// Percent done before this file: with 4 files, the third (i = 2) reports 50.
			if (progress != null) progress.accept(100f * i / total, name);
			// Integer percent: with 3 files, i = 1 gives 33.
			setProgress(100 * i / total);
			loader.setProgressWorker(this);
			try {
				// Only loads that return a result count. A ResolveException is logged, and the
				// next file still runs.
				if (loader.load() != null) imported++;
			} catch (ResolveException e) {
				Log.logger.error(e.getMessage());
			}
		}
		// Reports 100 with an empty text even when cancelled early.
		if (progress != null) progress.accept(100f, "");
		super.doInBackground();
		// The number of files that loaded, which can be less than the number of tasks.
		return imported;
	}
}
