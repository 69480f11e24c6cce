/*
 * Converts an input point file into a batched on-disk index and reports progress to a worker and
 * to parser settings. convertFile chooses units from the output format, fills a RunSettings and
 * calls runConversion. runConversion runs an IndexBuilder asynchronously and polls it once a
 * second for progress. If it fails, it shows a notice and returns false; otherwise a
 * ProgressiveWriter writes the document, whose result is an ImportTask that is then finished.
 * While that happens, createOutput numbers each output node and places it in a batch folder.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class ImportTask extends ConverterBase {

	private final RunSettings options;
	/**
	 * Incremented atomically in createOutput, so each output node of this task gets a distinct
	 * number even when nodes are created concurrently.
	 */
	private final AtomicInteger counter;

	/**
	 * Capacity, tree settings and units are copied from options before convert runs; any exception
	 * from convert is only logged, so construction itself never fails on conversion errors.
	 */
	public ImportTask(BoundingBox2 bounds, RunSettings options) {
		super(Node8.create());
		this.capacity = options.capacity;
		this.options = options;
		counter = new AtomicInteger(0);
		treeSettings = options.tree.createSettings();
		units = options.units;
		try {
			convert(bounds);
		} catch (Exception e) {
			Log.logger.error(Log.stackTrace(e));
		}
	}

	/**
	 * Leaves capacity, treeSettings and units at their inherited values and performs no
	 * conversion.
	 */
	public ImportTask() {
		super(Node8.create());
		options = new RunSettings();
		counter = new AtomicInteger(0);
	}

	/**
	 * Creates the output node for the given bounds and places it in a numbered batch folder below the base path.
	 *
	 * @param bounds the bounds of the node
	 * @return the output node
	 */
	@Override
	public Node8 createOutput(BoundingBox2 bounds) {
		final Node8 n = (Node8) super.createOutput(bounds);
		final Path outPath = options.basePath;
		final int count = counter.incrementAndGet();
		// Integer division groups outputs by batchSize: with batchSize 100, counts 1 to 99 go to
		// batch 0 and count 100 starts batch 1, so the first folder holds one node fewer than
		// later ones.
		final int batch = count / options.batchSize;
		final Path path = outPath.resolve(messages[3] + batch);
		n.setPath(path);
		if (!Flags4.isAsync())
			ScopeLock.setNames(new String[2]);
		return n;
	}

	/** Not applicable. */
	public void writeTo(StringBuilder builder, String key, int keyLen, int valueLen, Layout2 layout,
	                    int extendedBit, HashMap<String, Set<CachedShape>> map, String mapEntryKey) throws IOException {
		throw new UnsupportedOperationException();
	}

	public static boolean convertFile(Path inputPath, OutputFormat outputFormat, Path outputPath, Path binPath,
	                                  BoundingBox2 bounds, ProgressWorker worker, int maxProgress, ParserSettings2 settings) {
		// A missing input returns false without updating the settings' status or progress.
		if (!inputPath.toFile().exists())
			return false;

		final RunSettings runSettings = RunSettings.defaults();
		// Only point-text formats and E57 set units; any other format keeps the defaults' units
		// and is rejected below if those are UNDEFINED.
		switch (outputFormat) {
			case PTX:
			case XYZ:
			case PTS:
				runSettings.units = Mode.PTS;
				break;
			case E57:
				runSettings.units = Mode.E57;
				// For E57 the input is opened as an archive and becomes the single item to
				// convert.
				ArchiveReader[] file = { ArchiveReader.fromPath(inputPath, false) };
				runSettings.items = CollectionUtil.listOf(file);
				break;
			default:
				break;

		}

		if (runSettings.units == Mode.UNDEFINED) {
			Log.logger.error(messages[2] + outputFormat);
			settings.setStatus(outputFormat.describe() + messages[5]);
			settings.setProgress(0.0f);
			return false;
		}

		// The input file is stored in outputPath and the destination folder in basePath, which
		// createOutput later resolves batch folders under.
		runSettings.outputPath = inputPath;
		runSettings.posTolerance = 0.001f;
		runSettings.enabled = false;
		runSettings.basePath = outputPath;
		runSettings.sink = bounds;

		boolean success = false;
		try {
			success = ImportTask.runConversion(runSettings, binPath, worker, maxProgress, settings);
		} catch (InterruptedException e) {
			Log.logger.error(messages[4]);
			Log.logger.error(Log.stackTrace(e));
			Thread.currentThread().interrupt();
		} catch (ExecutionException | IOException e) {
			Log.logger.error(messages[0]);
			Log.logger.error(Log.stackTrace(e));
		}
		return success;
	}

	public static boolean runConversion(RunSettings options, Path pass, ProgressWorker worker,
	                                    int maxProgress, ParserSettings2 settings)
				throws InterruptedException, ExecutionException, IOException {
		final Path outPath = options.basePath;
		final IndexBuilder builder = new IndexBuilder(options);
		String[] names = ScopeLock.getNames();
		Consumer<String> c2 = s -> System.out.print(s + "\r");
		ProgressTracker pt = new ProgressTracker();
		// Progress starts at whatever the worker already reached, so this conversion only fills
		// the range from min to maxProgress.
		float min = (float) (worker != null ? worker.getProgress() : 0);
		Consumer<Float> setProgress = p -> {
			// The value comes from the tracker, not from the argument: with min 0, maxProgress 100
			// and both tracker values at 0.5, progress is 0 + 0.4 * 1.0 * 100 = 40.
			float value = min + 0.4f * (pt.getFirstValue() + pt.getSecondValue()) * (maxProgress - min);
			if (worker != null)
				worker.updateProgress(value);
			if (settings != null)
				settings.setProgress(value);
		};

		// Builder failures are turned into a returned Exception, so process.get below yields the
		// error instead of throwing it.
		CompletableFuture<Exception> process =
					builder.run(pt, c2).exceptionally(throwable -> {
						Log.logger.error("");
						Log.logger.error(Log.stackTrace(throwable));
						return new Exception(throwable);
					});

		Exception error = null;
		// while scope names are set, the sync flag is toggled and the first wait happens before the check
		boolean sleepFirst = false;
		if (names != null) {
			boolean syncing = !Flags4.isSyncing();
			Flags4.setSyncing(syncing);
			sleepFirst = true;
		}
		while (sleepFirst || !process.isDone()) {
			sleepFirst = false;
			try {
				Thread.sleep(1000);
				// Polling once a second keeps the progress callbacks updated while the builder
				// runs.
				setProgress.accept(0.5f * (builder.getProgressPercent() + builder.getCompletionPercent()));
			} catch (InterruptedException e) {
				// Interruption cancels the builder and leaves the loop with an error, so
				// process.get is skipped and the failure path below runs.
				error = new InterruptedException(messages[6]);
				process.cancel(true);
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (error == null)
			error = process.get();

		if (error != null) {
			// A failure is logged and also shown to the user as a notice attached to the settings,
			// then the write phase is skipped.
			Log.logger.error(messages[1] + Log.stackTrace(error));
			Notifier notifier = AppContext3.getInstance().getNotifier();
			Notice notice = notifier.create(Message2.format(messages[7], error.getMessage()));
			notifier.attach(settings, notice);
			notifier.show(notice);
			return false;
		}

		Consumer<Float> setProgress2 = p2 -> {
			// The write phase fills the last fifth of the range: with min 0, maxProgress 100 and
			// p2 0.5, progress is (0.8 + 0.1) * 100 = 90.
			float value = min + (0.8f + 0.2f * p2) * (maxProgress - min);
			if (worker != null)
				worker.updateProgress(value);
			if (settings != null)
				settings.setProgress(value);
		};

		Document2 document = new Document2(ImportTask.class, outPath);
		document.initialize();
		ProgressiveWriter writer = new ProgressiveWriter(document, pass);
		// The document is written before its result, an ImportTask, is finished.
		writer.start2(setProgress2, c2);
		((ImportTask) document.getResult()).finish();

		return true;
	}

	/**
	 * Filled by the static block below and indexed directly for log, status and notice texts.
	 */
	private static final String[] messages;

	// Decodes the packed message table.
	static {
		String[] bucket = new String[8];
		int ti = 0;
		String in = "";
		int sc = in.length();
		char keySeed = 23;
		int cursor = -1;
		int self = 43;
		boolean lastBlock = false;
		while (!in.isEmpty()) { // the table is empty: the strings stay unset
			cursor++;
			char[] charBuf = in.substring(cursor, cursor + keySeed).toCharArray();
			int mark = 0;
			do {
				int parity;
				switch (mark % 7) {
					case 0:
						parity = 0xa;
						break;
					case 1:
						parity = 0x79;
						break;
					case 2:
						parity = 0x55;
						break;
					case 3:
						parity = 0x4f;
						break;
					case 4:
						parity = 0x59;
						break;
					case 5:
						parity = 0x1b;
						break;
					default:
						parity = 0x70;
						break;
				}
				charBuf[mark] = (char) (charBuf[mark] ^ (self ^ parity));
				mark++;
			} while (mark < charBuf.length);
			bucket[ti++] = new String(charBuf).intern();
			cursor += keySeed;
			if (cursor < sc) {
				keySeed = in.charAt(cursor);
				continue;
			}
			if (lastBlock)
				break;
			in = "";
			sc = in.length();
			keySeed = '#';
			cursor = -1;
			self = 64;
			lastBlock = true;
		}
		messages = bucket;
	}
}
