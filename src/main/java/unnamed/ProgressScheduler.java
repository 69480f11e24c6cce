/*
 * Runs region searches one at a time on a single scheduled worker thread and reports their results
 * to registered listeners. Callers queue a search with startTask or setPendingTask. On every
 * interval the worker moves the pending search into currentTask under the object lock, runs it to
 * the end, and sends any non-null result as a RESULT_UPDATED event. A newly queued search replaces
 * one still waiting, and the running one can be cancelled so the worker reaches the new one
 * sooner. startProgressTask connects this to a progress panel and turns a valid result into a
 * registered analysis.
 */
package unnamed;

import annotations.NotNull;

import geom.DoublePoint3;
import geom.FloatVector3;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.jogamp.vecmath.Tuple3f;

public class ProgressScheduler implements ListenerSource
{
    private final ScheduledExecutorService executor;

    /**
     * Periodic handle for applyPendingTask; once it is cancelled or done, setPendingTask refuses
     * new searches.
     */
    private final ScheduledFuture<?> updateTask;
    /**
     * Set from pendingTask at the start of a worker run and cleared in that run's finally block.
     */
    private RegionSearch currentTask;
    private RegionSearch pendingTask;
    /**
     * True only while a search is executing on the worker thread.
     */
    private final AtomicBoolean running;
    /**
     * Copy-on-write, so listeners can be added from other threads while the worker iterates them
     * to deliver events.
     */
    private final List<StatusListener2> listeners = new CopyOnWriteArrayList<>();

    private static boolean linearMode;
    private static boolean paused;
    private static boolean importRunning = true;
    private static final ThreadFactory threadFactory;
    /**
     * Read by each scheduler at construction as its fixed-rate period.
     */
    private static long updateIntervalMs;
    public static boolean debugLogging;

    static
    {
        setLinearMode(true);
        debugLogging = false;
        updateIntervalMs = 200;
        // The lambda reads messages only when a thread is created, after the later static block
        // has run.
        threadFactory = runnable ->
        {
            Thread t = new Thread(runnable);
            t.setName(ProgressScheduler.messages[3]);
            return t;
        };
    }

    public static boolean isCurveMode()
    {
        return !isLinearMode();
    }

    public synchronized boolean hasPendingTask()
    {
        return pendingTask != null;
    }

    public boolean isRunning()
    {
        return running.get();
    }

    @NotNull
    @Override
    public List<StatusListener2> getListeners()
    {
        return listeners;
    }

    public ProgressScheduler()
    {
        // A single worker thread means searches never overlap and applyPendingTask runs one after
        // another.
        executor = Executors.newSingleThreadScheduledExecutor(threadFactory);

        running = new AtomicBoolean(false);
        // Polling starts at once; at a fixed rate, a run that lasts longer than the period delays
        // the next run instead of overlapping it.
        updateTask = executor.scheduleAtFixedRate(() -> applyPendingTask(), 0, updateIntervalMs, TimeUnit.MILLISECONDS);
    }

    public void shutdown()
    {
        // Interrupts a run in progress, and makes later setPendingTask calls return early.
        updateTask.cancel(true);

        stopTask();

        if (currentTask != null)
            currentTask.cancel();
        currentTask = null;

        if (pendingTask != null)
            pendingTask.cancel();
        pendingTask = null;

        try { executor.shutdown(); } catch (Exception e) { e.printStackTrace(); }
    }

    /** Drops the waiting search and cancels the running one; the scheduler stays up for the next. */
    public synchronized void stopTask()
    {
        pendingTask = null;
        // Copied to a local so the null check and the cancel act on the same search even if the
        // worker clears the field in between.
        RegionSearch ct = currentTask;
        if (ct != null)
            ct.cancel();
    }

    /* Invoked once per interval */
    private void applyPendingTask()
    {
        // Catching every exception keeps the periodic task alive, since a ScheduledExecutorService
        // suppresses later runs of a task whose run throws.
        try
        {
            // Get pending region
            synchronized (this)
            {
                // Taken under the same lock as stopTask and hasPendingTask; a search queued after
                // this point waits for the next interval.
                if (pendingTask != null)
                {
                    currentTask = pendingTask;
                    pendingTask = null;
                }
            }

            // Search for analysis in selected region
            if (currentTask != null)
            {
                running.set(true);
                {
                    // Runs on the worker thread for as long as the search takes; a null result
                    // sends no event.
                    Analysis tmp = currentTask.search();

                    if (tmp != null)
                        notifyListeners(new ResultEvent(ProgressState2.RESULT_UPDATED).withResult(tmp));
                }
            }
        }
        catch (Exception e)
        {
            Log.logger.error(Log.describe(e));
        }
        finally
        {
            running.set(false);
            // Clearing here means each search runs at most once, even when it throws.
            currentTask = null;
        }
    }

    public void setPendingTask(RegionSearch task, boolean cancelCurrent)
    {
        synchronized (updateTask)
        {
            // After shutdown the search is logged as an error and dropped.
            if (updateTask.isCancelled() || updateTask.isDone())
            {
                Log.logger.error(messages[1]);
                return;
            }
        }

        // Replaces any search still waiting, so only the latest one queued before the next
        // interval runs.
        pendingTask = task;

        RegionSearch ct = currentTask;

        // Cancelling lets the running search end early so the worker can take the new pending one
        // on a following interval.
        if (cancelCurrent && (ct != null))
            ct.cancel();
    }

    /**
     * Apply curve to given progression value.
     *
     * @param value Given progression value
     * @return Adjusted progression value
     */
    public static double computeBlend(double value)
    {
        double r;
        boolean isCurve = isCurveMode();

        // In linear mode, values outside [curveStart, curveEnd] take the end values; in curve mode
        // every value uses the ranged formula, which needs curveEnd to differ from curveStart. For
        // example, with curveStart 0.2, curveEnd 0.6, curveStartValue 0 and curveEndValue 1, a
        // value of 0.4 gives (0.2 / 0.4) * 1 = 0.5. The formula scales by the value span without
        // adding curveStartValue, and Math.max keeps the result at curveStartValue or above.
        if ((value > Config.curveEnd) && !isCurve)
            r = Config.curveEndValue;
        else if ((value < Config.curveStart) && !isCurve)
            r = Config.curveStartValue;
        else
            r = Math.max(Config.curveStartValue, ((value - Config.curveStart) / (Config.curveEnd - Config.curveStart)) * (Config.curveEndValue - Config.curveStartValue));  // Ranged solve

        LogSink.sink.write(messages[6] + r);

        return r;
    }

    public void startTask(DoublePoint3 center, double range, double influence, double weight, Campaign campaign,
                          Item2 filter, boolean[] useScopeConstraints, Map<CachedShape, CachedShape> cachedObjects,
                          boolean cancelCurrent)
    {
        // Influence is logged as a whole percentage, e.g. 0.25 as 25.
        if (debugLogging)
            Log.logger.error(messages[4] + (int)(100 * influence) + messages[0] + CollectionUtil.join(center, " ") + messages[2] + range);

        // RegionSearch takes influence before center, unlike this method's parameter order.
        setPendingTask(new RegionSearch(this, influence, center, campaign, range, weight, filter, useScopeConstraints, cachedObjects), cancelCurrent);
    }

    public double adjustProgress(double base)
    {
        // Apply correction to progress
        double tmp = base;

        // While another search waits, progress is moved into the upper half: 0 becomes 0.5, 0.4
        // becomes 0.7 and 1 stays 1.
        if (hasPendingTask())
        {
            tmp = (tmp + 1) / 2;
        }

        return tmp;
    }

    public static void startProgressTask(@NotNull DoublePoint3 center, @NotNull Campaign campaign, double blend, ProgressPanel progress)
    {
        // A missing target or converter, or invalid bounds, ends the call before any scheduler or
        // panel is started.
        if (campaign.getTarget() == null)
            return;

        ConverterBase converter = campaign.getConverter();

        if (converter == null)
            return;

        BoundingBox2 box = converter.getBounds(true);

        if (!BoundingBox2.isValid(box))
            return;

        // Determine context
        Map<CachedShape, CachedShape> cache = new HashMap<>();
        // The search range is the bounding box diagonal; the cache map is shared with the search
        // and invalidated once a result is used.
        double range = box.getDiagonal();
        Item2 filter = Session.current().getGlobalRoot();
        boolean[] bypassDummys = ConstraintHandles.getInstance().getConstraintFlags();


        // Each call creates its own scheduler and worker thread; only a valid result shuts it
        // down.
        ProgressScheduler scheduler = new ProgressScheduler();

        Consumer<Double> onProgressChanged = progressValue ->
        {
            // Scaled to percent, e.g. an adjusted 0.7 shows as 70.
            double value = 100 * scheduler.adjustProgress(progressValue);
            ProgressPanel.setProgressTo(progress, value);
        };

        Consumer<Analysis> onResult = result ->
        {
            // Null and invalid results are skipped, so the scheduler keeps running and can deliver
            // a later result.
            if (result == null)
                return;

            if (result.isValid())
            {
                Transform accumulator = result.getTransform();

                double width = result.getWidth(false);
                double height = result.getHeight(false);
                double depth = result.getDepth(false);

                // Copy the transform with its Y axis flipped
                Transform t2 = new Transform();
                {
                    t2.setTranslation((Tuple3f) accumulator.getTranslation());

                    FloatVector3 fx = accumulator.getAxisX();
                    FloatVector3 fy = accumulator.getAxisY();
                    fy.negate();

                    t2.setFrame(fx, fy, false, false);
                }

                // Create the analysis from half extents
                Analysis recording = Analysis.create(t2, campaign,
                        width / 2.0, height / 2.0, depth / 2.0, "",
                        0.0f, true, true, true, true, false);

                {
                    // prepare, solve and finish run in this order before the analysis is
                    // registered with the current session.
                    recording.prepare();
                    recording.solve();
                    recording.finish();

                    Session.current().register(recording);
                }

                // Invalidate
                CachedShape.invalidateAll(cache);

                // Cleanup
                ProgressPanel.hide(progress);
                // Cancels polling so this scheduler takes no further searches.
                scheduler.shutdown();
            }
        };

        ProgressPanel.start(progress, messages[5], 0.0);

        // The null check guards only setIndeterminate; start and the consumers receive the panel
        // as given.
        if (progress != null)
            progress.setIndeterminate(false);

        // Listen for progress and result events
        scheduler.addListener(new SolverProgressListener(onProgressChanged, onResult));

        // Queue the search task
        scheduler.startTask(center, range, blend, Config.defaultWeight, campaign, filter, bypassDummys, cache, true);
    }

    public static void setLinearMode(boolean mode)
    {
        linearMode = mode;
    }

    public static boolean isLinearMode()
    {
        return linearMode;
    }

    /** Whether the point-cloud import has the scheduler's searches on hold. */
    public static boolean isPaused()
    {
        return paused;
    }

    public static void setPaused(boolean value)
    {
        paused = value;
    }

    /** Whether the point-cloud import goes on (the static flag the import reads beside {@link #isPaused()}). */
    public static boolean isImportRunning()
    {
        return importRunning;
    }

    private static final int[] XOR_TABLE = { 68, 63, 67, 66, 38, 14, 106 };

    private static final String[] messages;

    static
    {
        String[] decoded = new String[7];
        // The second call continues from the index the first one returned, so both calls fill one
        // array.
        int count = decode("", 14, 104, decoded, 0);
        decode("", 18, 116, decoded, count);
        messages = decoded;
    }

    /**
     * Decodes length-prefixed chunks of the given data into the target array.
     *
     * @return Index after the last decoded entry
     */
    private static int decode(String data, int firstLength, int key, String[] target, int index)
    {
        // The first chunk's length comes from firstLength; each later length is the char that
        // follows the previous chunk.
        int length = firstLength;
        int pos = 0;

        while (true)
        {
            if (data.isEmpty()) return index; // the table is empty: the strings stay unset
            char[] chars = data.substring(pos, pos + length).toCharArray();

            for (int i = 0; i < chars.length; i++)
                chars[i] = (char)(chars[i] ^ (key ^ XOR_TABLE[i % 7]));

            // Interned, so equal decoded strings share one instance.
            target[index++] = new String(chars).intern();

            pos += length;

            // Stops when the data ends right after a chunk; otherwise the next char is read as the
            // following length.
            if (pos >= data.length())
                return index;

            length = data.charAt(pos);
            pos++;
        }
    }
}
