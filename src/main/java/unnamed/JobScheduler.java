package unnamed;

import annotations.NotNull;

import app.resource.PointFormat;

import geom.DoublePoint3;
import geom.DoubleVector3;

import java.awt.Point;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A simple scheduler for jobs.
 */
public class JobScheduler {

	private static final String[] TEXTS;

	static {
		// Decode the packed string table
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0004';
		int offset = -1;
		int key = 104;
		boolean secondPart = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 16;
						break;
					case 1:
						mask = 7;
						break;
					case 2:
						mask = 40;
						break;
					case 3:
						mask = 101;
						break;
					case 4:
						mask = 33;
						break;
					case 5:
						mask = 114;
						break;
					default:
						mask = 36;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (secondPart) break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '%';
			offset = -1;
			key = 120;
			secondPart = true;
		}
		TEXTS = decoded;
	}

	private static final ThreadFactory THREAD_FACTORY = (runnable) -> {
		Thread t = new Thread(runnable);
		if (TEXTS[1] != null) t.setName(TEXTS[1]); // the name is unset while the table is empty
		return t;
	};

	private static final ScheduledExecutorService executor =
		// A single thread: jobs run one after another
		Executors.newSingleThreadScheduledExecutor(THREAD_FACTORY);

	private static List<RenderJob> pendingJobs = new ArrayList<>();

	private static ScheduledFuture<?> tickFuture;

	private static List<RenderJob> activeJobs = new ArrayList();

	static {
		tickFuture = executor.scheduleAtFixedRate(JobScheduler::processNext, 0, 50, TimeUnit.MILLISECONDS);
	}

	/** A listener is notified of changes */
	private static List<TaskListener> listeners = new CopyOnWriteArrayList<>();

	public static boolean hasPendingJobs() {

		boolean ret;
		synchronized (pendingJobs) {
			ret = pendingJobs.size() > 0;
		}
		if (ret) return ret;

		synchronized (activeJobs) {
			ret = activeJobs.size() > 0;
		}

		return ret;
	}

	public static void addListener(TaskListener listener) {

		// Prevent duplication
		if (listeners.contains(listener)) return;

		// Add listener
		listeners.add(listener);
	}

	public static void removeListener(TaskListener listener) {

		// Prevent bad removal
		if (!listeners.contains(listener)) return;

		// Remove
		listeners.remove(listener);
	}

	public static void notifyListeners(Job job) {

		if (job == null) return;

		if (CollectionUtil.isEmpty(listeners)) return;

		// Emit
		for (TaskListener listener : listeners) {

			try {
				listener.onUpdate(job);
			} catch (Exception e) {
				// A failing listener is logged and the others are still notified
				Log.logger.error(TEXTS[4] + listener.getClass().getSimpleName());
				Log.logger.error(Log.describe(e));
			}
		}
	}

	public static <T> Future<T> submitTask(Callable<T> task) {
		return executor.submit(task);
	}

	public static Future<?> submitRunnable(Runnable task) {
		return executor.submit(task);
	}

	/**
	 * Adds a job to the pending queue, restarting the tick if it has stopped.
	 */
	public static void enqueue(RenderJob job) {

		synchronized (pendingJobs) {

			// Restart the tick if needed
			synchronized (tickFuture) {
				if (tickFuture == null || tickFuture.isCancelled() || tickFuture.isDone()) {
					tickFuture = executor.scheduleAtFixedRate(() -> {
						JobScheduler.processNext();
					}, 0, 50, TimeUnit.MILLISECONDS);
				}
			}

			pendingJobs.add(job);
		}
	}

	/**
	 * Runs the first pending job; called every 50 ms by the executor.
	 */
	private static void processNext() {

		try {

			final long t0 = System.currentTimeMillis();

			// Get first task from the queue
			RenderJob job = null;
			synchronized (pendingJobs) {
				if (!pendingJobs.isEmpty()) {
					job = pendingJobs.get(0);
					pendingJobs.remove(job);
				}
			}
			if (job == null) return;

			// Add to active
			synchronized (activeJobs) {
				if (!activeJobs.contains(job)) activeJobs.add(job);
			}

			// Render the job
			JobScheduler.renderJob(job, 1);

			// Mark the job finished and remove it from the queues
			try {
				job.complete(true);

				if (Session.current() != null) {
					Session.current().refreshPanelLater();
				}

			} catch (Throwable pThrowable) {
				throw pThrowable;
			}

			final long elapsed = System.currentTimeMillis() - t0;
		} catch (Throwable pT) {

			 Log.logger.error(Log.describe(pT));
		}
	}

	/**
	 * Removes a job from the pending and active lists.
	 */
	public static void dequeue(@NotNull RenderJob job) {
		synchronized (pendingJobs) {
			if (!pendingJobs.isEmpty()) pendingJobs.remove(job);
		}

		synchronized (activeJobs) {
			activeJobs.remove(job);
		}
	}

	/**
	 * Runs a job according to its type and returns the resulting message.
	 */
	public static String renderJob(@NotNull final RenderJob job, final int threadUsed) {

		final int progressStart = (int)ProgressPanel.getProgressValue(job.progress);

		// Known modes
		String ret = null;

		if (job.grid == null) {

			// Recompute if needed
			if (job.position != null && job.owner != null && job.owner.getScene() != null) {
				Hit hit = job.owner.getScene().hitTest(job.position.x, job.position.y, PointFormat.STANDARD, true, job.mirrored, job.level, false);
				job.grid = hit != null ? hit.getShape() : null;

				if (job.grid != null) {
					job.grid = Options2.toLocal(job.grid, job.source);

					final DoublePoint3 vanishing = job.owner.locate(job.source);

					job.extra = Distances.between(job.grid, vanishing);
				}
			}

		}

		Path outputPath = job.outputPath != null ? job.outputPath : null;

		// SWITCH
		switch (job.type) {

			case RenderJob.TYPE_MAP:

				if (job.grid == null) ret = TEXTS[2];
				else {

					HashMap cache = new HashMap<>();
					ret = LayoutBuilder.generateLayout(
						job,
						threadUsed,
						cache
					);

					// Free resources immediately
					CachedShape.invalidateAll(cache);
				}

				break;

			case RenderJob.TYPE_IMAGE:

				if (job.grid == null) {
					ret = TEXTS[3];
				} else {
					ret = ContourBuilder.build(
						job,
						job.items,
						job.grid,
						job.extra,
						job.source,
						RenderJob.TYPE_IMAGE,
						job.mirrored,
						job.level,
						outputPath,
						job.payload,
						job.context,
						threadUsed);
				}
				break;

			case RenderJob.TYPE_VECTOR:

				if (job.grid == null) {
					ret = TEXTS[2];
				} else {
					ret = Router.route(
						job,
						job.items,
						job.grid,
						job.extra,
						job.source,
						RenderJob.TYPE_IMAGE,
						job.mirrored,
						job.level,
						outputPath,
						job.payload,
						job.context,
						threadUsed);
				}
				break;
		} // Switch

		// Some jobs have no progress bar
		if (job.progress != null) {
			ProgressPanel.setProgressTo(job.progress, progressStart + job.percent);

			job.progress.setIndeterminate(false);
		}

		// Hide the progress
		ProgressPanel.hide(job.progress);

		return ret;
	}

	/**
	 * Creates a job with the default items.
	 */
	public static RenderJob createJob(int jobType, String label, AppearanceFactory type, DoublePoint3 grid, Campaign source, Object payload, Point pixel, Candidate options, @NotNull ElementBuilder builder, Path outputPath, ProgressPanel progress, String title, double progressStart, double percent) {
		return createJobWithItems(jobType, label, type, grid, source, AppContext5.defaults(), payload, pixel, options, builder, outputPath, progress, title, progressStart, percent);
	}

	/**
	 * Creates a job with the given items.
	 */
	public static RenderJob createJobWithItems(int jobType, String label, AppearanceFactory type, DoublePoint3 grid, Campaign source, List<SettingsBase> items, Object payload, Point pixel, Candidate options, @NotNull ElementBuilder builder, Path outputPath, ProgressPanel progress, String title, double progressStart, double percent) {

		final DoublePoint3 vanishing = type != null ? type.locate(source) : null;

		DoubleVector3 extra = null;
		if (vanishing != null && grid != null) extra = Distances.between(grid, vanishing);

		RenderJob job = new RenderJob(label, progress, title, progressStart, percent, extra, payload, jobType, grid, source, pixel, type, options, items);

		// In debug mode, the job output goes under the context's folder
		if (Feature2.DebugMode.isEnabled()) {
			if (outputPath != null) {
				outputPath = outputPath.resolve(builder.getCampaign().getName()).resolve(job.label != null ? job.label : TEXTS[0]);

				Checks.prepare(outputPath, false);
				job.outputPath = outputPath;
				Checks.finish(job.outputPath, false);
			}
		}

		job.context = builder;

		return job;
	}
}
