/*
 * Runs background passes that choose which nodes of each projector's scene item are shown under a
 * weight limit, and draws a progress arc while a pass runs. scheduleRun bumps the generation
 * counter and submits a pass to a one-thread executor, cancelling the previous future. Each pass
 * compares its run id with the counter through getJobState, so an older pass stops once a newer
 * one has been scheduled. A pass sums the filtered weight, rebuilds one BucketSelector per
 * projector into itemStates, queues each selector's picks that are not yet shown, and adds them to
 * the NodeView, reporting counts and weight to the ProgressListener. The static mode chooses
 * between the plain pass and one that first removes filtered-out groups and drops optional groups
 * when over the limit. The pass thread writes paused and progress, and accepts and paint read
 * them.
 */
package unnamed;

import annotations.NotNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public class JobRunner implements SelectionHandler, Renderer {
    /**
     * The view whose camera, scene and enabled flag every pass reads; the constructor attaches
     * this runner to it.
     */
    @NotNull final AppearanceFactory host;
    /**
     * A NodeFilter bound to this runner; nodes that fail it are left out of totalWeight, and the
     * second pass removes their shown groups.
     */
    private final Predicate<EntityFilter> filter;
    /**
     * Static, so it is shared by every runner; runIteration reads it once per pass, which means a
     * pass already running keeps the branch it started with.
     */
    private static RemoveMode mode;
    /**
     * Gives each instance a distinct number, which goes into its worker thread's name.
     */
    private static final AtomicInteger threadCounter = new AtomicInteger();

    private int threadId;
    /**
     * A single thread, so passes run one after another in submission order, and a newly submitted
     * pass waits for the one still running.
     */
    final ExecutorService executor;
    private final ProgressListener progressSink;
    /**
     * Future of the most recently submitted pass; scheduleRun swaps it while holding this object's
     * lock.
     */
    Future<?> currentTask;
    /**
     * Id of the latest scheduled run; a pass whose own id differs from it counts as cancelled.
     */
    AtomicLong generation;
    /**
     * True from pause() at the start of a pass until resume(); accepts and paint use it to tell
     * whether a pass is in progress.
     */
    private boolean paused;
    /**
     * Fraction of the current pass done, from 0 to 1, built up from each phase's step share; paint
     * turns it into the arc angle.
     */
    private double progress;
    /**
     * Whether the filtered total weight exceeds Node6.weightLimit; passed to each selector and
     * chooses the arc colour.
     */
    private boolean active;
    /**
     * One selector per projector, cleared and refilled by rebuildHandlers at the start of each
     * pass; projectors without an entry are skipped by the passes and by describe.
     */
    private final Map<Projector, BucketSelector> itemStates;
    /**
     * Filled by the static block below and indexed for thread names, timer labels and log
     * messages.
     */
    private static final String[] messages;

    static {
        // Both packed literals hold length-prefixed segments, each masked with its own key.
        String[] decoded = new String[18];
        int count = unpack(decoded, 0, "", 32, 77);
        // Writes after the entries the first call filled, starting at the index that call
        // returned.
        unpack(decoded, count, "", 20, 7);
        messages = decoded;
    }

    /**
     * Reads a sequence of segments: the first is firstLength chars long, and each later one is
     * preceded by a single char whose code is its length. pos starts at -1 so that the pos++ at
     * the top of each loop steps over that length char. For example, 3 chars, then a char of code
     * 2, then 2 chars: this yields segments [0,3) and [4,6), and it returns index + 2. The return
     * value is the next free slot in out.
     */
    private static int unpack(String[] out, int index, String packed, int firstLength, int key) {
        int length = firstLength;
        int pos = -1;
        while (true) {
            if (packed.isEmpty()) return index; // the table is empty: the strings stay unset
            pos++;
            out[index++] = unmask(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
        }
    }

    /**
     * Applies XOR to each char with key ^ salt, where the salt repeats with period 7 by position.
     * Because XOR undoes itself, calling it again with the same key restores the input. The result
     * is interned.
     */
    private static String unmask(String segment, int key) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int salt;
            switch (i % 7) {
                case 0:
                    salt = 8;
                    break;
                case 1:
                    salt = 61;
                    break;
                case 2:
                    salt = 126;
                    break;
                case 3:
                    salt = 56;
                    break;
                case 4:
                    salt = 8;
                    break;
                case 5:
                    salt = 89;
                    break;
                default:
                    salt = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ salt));
        }
        return new String(chars).intern();
    }

    /**
     * Static: the change affects every runner, and only at the start of its next pass.
     */
    public static void setMode(RemoveMode mode) {
        unnamed.JobRunner.mode = mode;
    }

    public JobRunner(@NotNull AppearanceFactory host, @NotNull ProgressListener progressSink) {
        this.threadId = threadCounter.incrementAndGet();
        // Each worker thread's name is this instance's number placed between two table entries, so
        // threads of different runners can be told apart.
        this.executor = Executors.newFixedThreadPool(1, r -> new Thread(r, messages[3] + this.threadId + messages[15]));
        this.currentTask = null;
        this.generation = new AtomicLong(0);
        this.paused = false;
        this.itemStates = new HashMap<>();

        this.host = host;
        this.progressSink = progressSink;
        // Both hooks get this runner before filter is set at the end of the constructor.
        this.host.attach(this);
        AppContext3.instance().register(this);

        this.filter = new NodeFilter(this);
    }

    /**
     * The method is synchronized so that incrementing the generation and swapping currentTask
     * happen as one step when several threads schedule at once. When the host is disabled, the
     * submitted work only resets the view. cancel(false) does not interrupt a pass that is already
     * running; that pass stops only when its next getJobState sees that the generation has moved
     * on.
     */
    public synchronized void scheduleRun() {
        final boolean async = host.isEnabled();

        // For example, if run 5 is still working when this sets the generation to 6, run 5's next
        // check finds 6 != 5 and reports JOB_CANCELLED.
        long runId = generation.incrementAndGet();
        Runnable work;
        if (!async)
            work = () -> runStep(runId);
        else
            work = () -> runIteration(runId);

        var previous = this.currentTask;
        currentTask = executor.submit(work);
        if (previous != null) previous.cancel(false);
    }

    private int runStep(long runId) {
        host.resetView();
        return 0;
    }

    /**
     * Cancellation ends a pass without logging. An interruption restores the thread's interrupt
     * flag. Any other Exception is logged, and this method itself never throws.
     */
    private void runIteration(long runId) {
        long startedAt = System.nanoTime();
        try {
            Filter3 filterCtx = Filter3.create(null, host, null, 1.0, Quality.DEFAULT);
            switch (mode) {
                case REMOVE_ADAPTIVE -> runSecondPhase(runId, startedAt, filterCtx);
                default -> runFirstPhase(runId, startedAt, filterCtx);
            }
        } catch (InterruptedException | CancellationException ex) {
            // The flag was cleared by Thread.interrupted() inside getJobState, so it is set again
            // here for the executor thread.
            if (ex instanceof InterruptedException) Thread.currentThread().interrupt();
        } catch (Exception ex) {
            Log.logger.error(Log.describe(ex));
        }
    }

    public void throwIfCancelled(Long runId) throws InterruptedException {
        JobState state = getJobState(runId);
        if (state == JobState.JOB_INTERRUPTED) throw new InterruptedException();
        if (state == JobState.JOB_CANCELLED) throw new CancellationException();
    }


    /**
     * Interruption is checked first, so it wins over cancellation. Thread.interrupted() also
     * clears the flag, so a caller that gets JOB_INTERRUPTED and does not throw loses that signal.
     * A null runId fails when it is unboxed for the comparison.
     */
    public JobState getJobState(Long runId) {
        boolean interrupted = Thread.interrupted();
        if (interrupted) return JobState.JOB_INTERRUPTED;
        boolean cancelled = generation.get() != runId;
        if (cancelled) return JobState.JOB_CANCELLED;
        return JobState.JOB_ALIVE;
    }

    /**
     * Both pause and resume reset progress to 0, so the arc starts empty on each pass.
     */
    private void pause() {
        this.paused = true;
        progress = 0;
    }

    private boolean isPaused() {
        return paused;
    }

    private void resume() {
        this.paused = false;
        this.progress = 0;
    }

    /**
     * Splits progress into 0.1 for setup, 0.2 for selection and 0.7 for adding nodes, which sum to
     * 1.0. Nodes the selector picks and the view already shows are counted but not added again;
     * only the remaining picks are added, in the selector's order. After a cancelled run, the
     * projectors already processed keep their additions.
     */
    private void runFirstPhase(long rowid, long startedAt, Filter3 ctx) throws InterruptedException {
        try (LapTimer tm = new LapTimer(messages[5], 5)) {
            pause();
            progress = 0.0d;
            double progressSteps = 0.1;
            double selectionSteps = 0.2;
            double renderingSteps = 0.7;
            Collector uniqueSelection = new Collector(0);
            Collector cumulativeSelection = new Collector(0);
            AppContext4 app = AppContext4.current();
            Scene3DView scene = host.getScene();
            scene.refreshFromSelection();
            // Must run before rebuildHandlers, because active is computed from it and every new
            // selector receives active.
            int fullWeight = totalWeight();
            tm.mark(host.getCamera().getName() + messages[12]);

            active = fullWeight > Node6.weightLimit;
            // Mirroring is only switched on when over the limit and the camera is in POV mode.
            boolean mirrored = active && host.getCamera() != null && host.getCamera().getMode() == Measure2.POV;
            rebuildHandlers(mirrored, collectTargets());
            progress += progressSteps;

            // Selection: nodes already selected are kept, the rest of the selector's picks are queued
            tm.mark(host.getCamera().getName() + messages[16]);
            Map<Projector, Set<Node7>> itemToSelectedQuads = new HashMap<>();
            for (Projector local : app.getProjectors()) {
                NodeView scope = scene.getItem(local);
                if (scope == null) continue;
                ProjectSettings par = local.getProjectSettings();
                if (par == null) continue;
                Node6 root = par.getRoot();
                if (root == null) continue;
                BucketSelector selector = itemStates.get(local);
                if (selector == null) continue;

                Set<Node7> selected = new HashSet<>();
                Set<Node7> pending = new HashSet<>();
                itemToSelectedQuads.put(local, pending);

                // Each shown node the selector picks is recorded and counted in both collectors;
                // the callback returns true only for nodes it does not pick.
                scope.visitNodes(e -> {
                    boolean selectedNow = selector.isSelected(e);
                    if (selectedNow) {
                        selected.add(e);
                        cumulativeSelection.add(e.getWeight());
                        uniqueSelection.increment();
                        progressSink.onProgress(uniqueSelection.get(), cumulativeSelection.get());
                    }
                    return !selectedNow;
                }, false);
                progressSink.onProgress(uniqueSelection.get(), cumulativeSelection.get());
                // pending gets the selector's picks that the view does not already show; the next
                // phase adds these.
                selector.forEach(e -> {
                    if (!selector.isSelected(e)) return;
                    if (selected.contains(e)) return;
                    pending.add(e);
                });
            }
            this.progress += selectionSteps;

            // Adding the queued nodes
            tm.mark(host.getCamera().getName() + messages[11]);

            // wcount is the total queued across all projectors, so each addition advances progress
            // by 0.7 / wcount. For example, with 14 queued nodes each adds 0.05, and the last one
            // brings progress to 1.0.
            int batchSize = 0;
            for (Set<Node7> quads : itemToSelectedQuads.values()) {
                batchSize = batchSize + quads.size();
            }
            int wcount = batchSize;

            for (Projector local : app.getProjectors()) {
                NodeView scope = scene.getItem(local);
                if (scope == null) continue;
                ProjectSettings par = local.getProjectSettings();
                if (par == null) continue;
                Node6 root = par.getRoot();
                if (root == null) continue;
                BucketSelector selector = itemStates.get(local);
                if (selector == null) continue;

                String l = host.getCamera().getName();
                String r = local.getLabel();
                String b = l + messages[4] + r;

                // forEach cannot be left early, so after a cancellation or interruption this flag
                // makes the remaining callbacks return at once.
                var progressMadeFlag = new BooleanHolder(false);
                Set<Node7> targets = itemToSelectedQuads.get(local);
                selector.forEach(e -> {
                    if (progressMadeFlag.getFlag()) return;
                    if (!targets.contains(e)) return;
                    JobState state = getJobState(rowid);
                    if (state == JobState.JOB_INTERRUPTED || state == JobState.JOB_CANCELLED) {
                        progressSink.onProgress(uniqueSelection.get(), cumulativeSelection.get());
                        progressMadeFlag.setFlag(true);
                    }
                    if (!progressMadeFlag.getFlag()) {
                        // The weight that scope.add returns is added to the running total reported
                        // to the sink.
                        cumulativeSelection.add(scope.add(e, false));
                        uniqueSelection.increment();
                        progressSink.onProgress(uniqueSelection.get(), cumulativeSelection.get());
                        this.progress += 1.0 / wcount * renderingSteps;
                    }
                });
                // For a run that has been superseded, the generation still differs here, so
                // CancellationException ends the pass before the next projector.
                throwIfCancelled(rowid);
            }
            tm.mark(host.getCamera().getName() + messages[17]);
            finishAll();
        } catch (CancellationException ignored) {

        } catch (Throwable e) {
            Log.report(e, messages[10]);
        }
        // Runs after either catch as well as after success, so paused drops back to false and the
        // arc stops being drawn.
        resume();
    }

    /**
     * Splits progress into 0.1 each for setup, sorting and removal and 0.7 for adding. Every shown
     * group is sorted three ways: groups whose node fails filter are removed, groups the selector
     * picks are kept, and the rest are optional. Optional groups may be dropped to make room under
     * the weight limit for queued picks. Each projector's scope is committed after its additions.
     */
    private void runSecondPhase(long rowid, long startedAt, Filter3 ctx) throws InterruptedException {
        try (LapTimer tm = new LapTimer(messages[6], 5)) {
            pause();
            progress = 0.0d;
            double progressSteps = 0.1;
            double selectionSteps = 0.1;
            double removalSteps = 0.1;
            double renderingSteps = 0.7;
            Collector uniqueSelection = new Collector(0);
            Collector cumulativeSelection = new Collector(0);
            AppContext4 app = AppContext4.current();
            Scene3DView scene = host.getScene();
            scene.refreshFromSelection();
            int fullWeight = totalWeight();
            tm.mark(host.getCamera().getName() + messages[0]);

            active = fullWeight > Node6.weightLimit;
            boolean mirrored = active && host.getCamera() != null && host.getCamera().getMode() == Measure2.POV;
            rebuildHandlers(mirrored, collectTargets());
            progress += progressSteps;

            // Sort the shown groups into filtered out, selected and optional ones
            tm.mark(host.getCamera().getName() + messages[13]);
            Map<Projector, Set<Node7>> itemToSelectedQuads = new HashMap<>();
            Map<Projector, Map<Node7, IdentifiedBranchGroup>> itemToAllSelectedQuads = new HashMap<>();
            Map<Projector, Map<Node7, IdentifiedBranchGroup>> itemToNonSelectedQuads = new HashMap<>();
            for (Projector local : app.getProjectors()) {
                NodeView scope = scene.getItem(local);
                if (scope == null) continue;
                ProjectSettings par = local.getProjectSettings();
                if (par == null) continue;
                Node6 root = par.getRoot();
                if (root == null) continue;
                BucketSelector selector = itemStates.get(local);
                if (selector == null) continue;

                Set<Node7> selected = new HashSet<>();
                Map<Node7, IdentifiedBranchGroup> opt = new HashMap<>();
                itemToAllSelectedQuads.put(local, opt);

                Map<Node7, IdentifiedBranchGroup> nonSelected = new HashMap<>();
                itemToNonSelectedQuads.put(local, nonSelected);

                scope.visitGroups(e -> {
                    Node7 q = e.getNodeData();
                    if (q == null) return;

                    // All three kinds are counted into the collectors here, so that the removals
                    // and drops below can subtract their weight.
                    boolean clear = filter.test(q);
                    if (!clear) {
                        nonSelected.put(q, e);
                    } else if (selector.isSelected(q)) {
                        selected.add(q);
                    } else {
                        opt.put(q, e);
                    }
                    cumulativeSelection.add(q.getWeight());
                    uniqueSelection.increment();
                }, false);

                Set<Node7> pending = new HashSet<>();
                itemToSelectedQuads.put(local, pending);
                progressSink.onProgress(uniqueSelection.get(), cumulativeSelection.get());
                selector.forEach(e -> {
                    if (!selector.isSelected(e)) return;
                    if (selected.contains(e)) return;
                    pending.add(e);
                });
            }
            this.progress += selectionSteps;

            // Removing the filtered out groups
            tm.mark(host.getCamera().getName() + messages[2]);

            for (Projector local : app.getProjectors()) {
                NodeView scope = scene.getItem(local);
                if (scope == null) continue;
                Map<Node7, IdentifiedBranchGroup> quads = itemToNonSelectedQuads.get(local);
                if (CollectionUtil.isEmpty(quads)) continue;
                for (IdentifiedBranchGroup group : quads.values()) {
                    // The weight and count are taken back out so that the running total matches
                    // what stays shown.
                    scope.remove(group, false);
                    cumulativeSelection.add(-group.getNodeData().getWeight());
                    uniqueSelection.add(-1);
                    progressSink.onProgress(uniqueSelection.get(), cumulativeSelection.get());
                }
                quads.clear();
            }
            this.progress += removalSteps;

            // Adding the queued nodes, dropping optional groups while over the weight limit
            tm.mark(host.getCamera().getName() + messages[9]);

            int batchSize = 0;
            for (Set<Node7> quads : itemToSelectedQuads.values()) {
                batchSize = batchSize + quads.size();
            }
            int wcount = batchSize;
            for (Projector local : app.getProjectors()) {
                NodeView scope = scene.getItem(local);
                if (scope == null) continue;
                ProjectSettings par = local.getProjectSettings();
                if (par == null) continue;
                Node6 root = par.getRoot();
                if (root == null) continue;
                BucketSelector selector = itemStates.get(local);
                if (selector == null) continue;

                String l = host.getCamera().getName();
                String r = local.getLabel();
                String b = l + messages[7] + r;

                var progressMadeFlag = new BooleanHolder(false);
                Set<Node7> selected = itemToSelectedQuads.get(local);
                Map<Node7, IdentifiedBranchGroup> opt = itemToAllSelectedQuads.get(local);

                selector.forEach(e -> {
                    if (progressMadeFlag.getFlag()) return;
                    if (!selected.contains(e)) return;
                    JobState state = getJobState(rowid);
                    if (state == JobState.JOB_INTERRUPTED || state == JobState.JOB_CANCELLED) {
                        progressSink.onProgress(uniqueSelection.get(), cumulativeSelection.get());
                        progressMadeFlag.setFlag(true);
                    }
                    if (progressMadeFlag.getFlag()) return;

                    int quadFq = e.getWeight();
                    // Optional groups are removed, in map order, until the weight freed exceeds
                    // the overshoot. For example, with limit 100, total 95 and a node of weight
                    // 20, the overshoot is 15. Dropping optional groups of weight 10 and 8 frees
                    // 18 > 15, so the total becomes 77, and then 97 after the add. If the optional
                    // groups run out first, the node is still added.
                    if (cumulativeSelection.get() + quadFq > Node6.weightLimit) {
                        int canTransfer = cumulativeSelection.get() + quadFq - Node6.weightLimit;
                        int canTransferFq = 0;

                        var transferringQuads = new ArrayList<Node7>();
                        for (var entry : opt.entrySet()) {
                            Node7 q = entry.getKey();
                            scope.remove(entry.getValue(), false);
                            transferringQuads.add(q);
                            cumulativeSelection.add(-q.getWeight());
                            uniqueSelection.add(-1);
                            progressSink.onProgress(uniqueSelection.get(), cumulativeSelection.get());
                            canTransferFq += q.getWeight();
                            if (canTransferFq > canTransfer) break;
                        }

                        // Removal from opt happens after the loop, because removing inside the
                        // entrySet iteration would break the iterator.
                        for (var quad : transferringQuads) opt.remove(quad);
                    }
                    cumulativeSelection.add(scope.add(e, false));
                    uniqueSelection.increment();
                    progressSink.onProgress(uniqueSelection.get(), cumulativeSelection.get());
                    // The guard keeps progress from adding 1.0 / 0 when nothing was queued.
                    if (wcount != 0) this.progress += 1.0 / wcount * renderingSteps;
                });
                throwIfCancelled(rowid);
                scope.commit();
            }

            tm.mark(host.getCamera().getName() + messages[1]);
            finishAll();
            resume();

        } catch (CancellationException ignored) {

        } catch (Throwable e) {
            Log.report(e, messages[8]);
        }
    }

    /**
     * Sums the weight of every node, in each projector that has both a scene item and settings,
     * that passes filter.
     */
    private int totalWeight() {
        int total;
        {
            AppContext4 app = AppContext4.current();
            Scene3DView scene = host.getScene();
            Collector unit = new Collector();
            for (Projector local : app.getProjectors()) {
                NodeView scope = scene.getItem(local);
                if (scope == null) continue;
                ProjectSettings par = local.getProjectSettings();
                if (par == null) continue;
                par.forEachNode(e -> {
                    if (filter.test(e)) {
                        unit.add(e.getWeight());
                    }
                });
            }
            total = unit.get();
        }
        return total;
    }

    @Deprecated
    private List<Node7> collectTargets() {
        List<Node7> targets = new ArrayList<>();
        Node7 primary = Session.getSelected();
        if (primary != null) {
            if (primary.getContainer() instanceof Document3 segment) {
                segment.forEach(q -> {
                    if (q.isVisibleIn(host.getCamera())) {
                        targets.add(q);
                    }
                });
            } else if (primary.isVisibleIn(host.getCamera())) {
                targets.add(primary);
            }
        }
        return targets;
    }

    /**
     * Must run after active is set, because each selector is built with the current active flag,
     * the weight limit and the mirrored choice. Clearing first drops selectors for projectors that
     * no longer have a scene item or root.
     */
    private void rebuildHandlers(boolean mirrored, List<Node7> targets) {
        AppContext4 app = AppContext4.current();
        Scene3DView scene = host.getScene();
        itemStates.clear();
        for (Projector local : app.getProjectors()) {
            if (scene.getItem(local) == null) continue;
            ProjectSettings par = local.getProjectSettings();
            if (par == null) continue;
            Node6 root = par.getRoot();
            if (root == null) continue;
            BucketSelector selector = new BucketSelector(root, host.getCamera(), targets, filter, active, Node6.weightLimit, mirrored);
            itemStates.put(local, selector);
        }
    }

    /**
     * Commits every shown projector's scope once a pass has finished adding.
     */
    private void finishAll() {
        AppContext4 app = AppContext4.current();
        Scene3DView scene = host.getScene();
        for (Projector local : app.getProjectors()) {
            NodeView scope = scene.getItem(local);
            if (scope == null) continue;
            scope.commit();
        }
    }

    /**
     * Covers only the given projector, or every projector when local is null. Each one with a
     * selector adds a header line with its label, then the selector's own description. Gives an
     * empty string when no projector qualifies.
     */
    public String describe(Projector local) {
        String out = "";
        AppContext4 app = AppContext4.current();
        Scene3DView scene = host.getScene();
        for (Projector pt : app.getProjectors()) {
            if (local != null && pt != local) continue;
            if (scene.getItem(pt) == null) continue;
            ProjectSettings graph = pt.getProjectSettings();
            if (graph == null) continue;
            Node6 root = graph.getRoot();
            if (root == null) continue;
            BucketSelector selector = itemStates.get(pt);
            if (selector == null) continue;
            String id = selector.describe();
            String label = pt.getLabel();
            out += messages[14] + label;
            out += "\n";
            out += id;
            out += "\n";
        }
        return out;
    }

    @Override
    public boolean accepts(Event2 event) {
        // PRE_RENDER is always refused; any other event is accepted only while a pass is running.
        if (event != Event2.PRE_RENDER) {
            return isPaused();
        }
        return false;
    }

    static {
        // Initial mode for every runner; static blocks run in textual order, so this follows the
        // message table.
        mode = RemoveMode.REMOVE_FIRST;
    }

    @Override
    public boolean paint(Graphics2D g, Measure2 mode, CaptureSource om) {
        if (!shouldPaint(om)) return false;


        if (!isPaused()) return false;

        double progressRad = progress * Math.PI * 2d;
        FeatureFlags2.drawArc(new Point2D.Double(50d, 50d), 20,
                progressRad, active ? Color.CYAN : Color.GREEN, om.getHost(), g);
        double arrowSize = 0.7d * 20;
        double arrowRadius = Distances.toRadians(20.0F);
        // The marker sits 14 px (0.7 × 20) from the centre, at the arc's angle minus arrowRadius,
        // and is drawn only once the arc is longer than that offset. For example, at progress 0.5
        // the arc spans π and the marker lies at π − arrowRadius.
        if (progressRad > arrowRadius) {
            double i = Math.cos(progressRad - arrowRadius);
            double i2 = Math.sin(progressRad - arrowRadius);

            FeatureFlags2.drawMarker(50d + arrowSize * i, 50d + arrowSize * i2, 2,
                    g, Color.BLACK, Color.WHITE, true, 1f, true, null);

        }

        return true;
    }

    @Override
    public boolean shouldPaint(CaptureSource om) {
        // Paints only for a capture source whose host is this runner's host, and only while that
        // host is enabled.
        if (om == null || this.host != om.getHost()) return false;
        if (!this.host.isEnabled()) return false;
        return true;
    }
}
