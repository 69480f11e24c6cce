/*
 * Collects mouse events from any thread into a shared queue that one scheduled worker thread
 * drains every pollInterval milliseconds, merging runs of drag/move and wheel events per handler
 * before dispatching them. The same worker checks a synchronized list of ScheduledTask entries
 * every 100 ms and runs those that are due, and it also runs jobs handed to submit. The other
 * static methods turn a screen position on an AppearanceFactory canvas into picks: pickItem asks
 * PickSupport for a hit, pickNode routes it to drag handling, hover updates or creation of the
 * pending ConstraintHandles node, and processPick with showPickMenu update the session selection
 * and open a popup. Results are written onto the SceneObject (outputs, picked, grabbed,
 * fixedPoint) and the session selection, so callers read them there.
 */
package unnamed;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.IntPoint;
import geom.Point2;
import geom.Vector2;

import annotations.NotNull;
import annotations.Nullable;

import app.resource.PointFormat;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jogamp.java3d.Canvas3D;

/**
 * Holds only static state, so every caller shares one queue, one task list and one worker thread.
 * Work scheduled here runs one job at a time, in order, on that thread.
 */
public class PickDispatcher {

    /**
     * Seven-slot text table filled once by the static initializer. Slots 0 to 6 are read as log
     * messages, the prompt description, menu labels and the worker thread name.
     */
    private static final String[] texts;

    static {
        String[] decoded = new String[7];
        // The count returned by the first call is the slot where the second call starts writing,
        // so the two groups fill the array back to back.
        int count = decode("", (char) 24, 18, decoded, 0);
        decode("", (char) 19, 54, decoded, count);
        texts = decoded;
    }

    // Splits a packed string into XOR-masked segments; every segment after the first
    // is preceded by a character holding its length.
    private static int decode(String packed, char firstLength, int key, String[] out, int count) {
        int length = packed.length();
        char segmentLength = firstLength;
        // Starting at -1 lets the pre-increment put the first segment at index 0, and later puts
        // each following segment just past its length character.
        int pos = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters by position within the segment and is
                // combined with the per-call key.
                switch (index % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 71;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            } while (++index < chars.length);
            out[count++] = new String(chars).intern();
            // After this step pos points at the length character of the next segment, or past the
            // end. In that case the method returns the number of slots filled.
            pos += segmentLength;
            if (pos >= length) {
                return count;
            }
            segmentLength = packed.charAt(pos);
        }
        return count;
    }
    
    /**
     * Period in milliseconds for the flush task. It is read only when the flush task is scheduled,
     * so changing it later affects only a flush task started afterwards by enqueueEvent.
     */
    private static long pollInterval = 50;
    /**
     * Used for the single worker thread. A name is set only when the table slot holds a string.
     */
    private static final ThreadFactory threadFactory = r -> {
        Thread t = new Thread(r);
        if (texts[6] != null) t.setName(texts[6]); // the table is empty: the thread keeps its default name
        return t;
    };
    
    /**
     * With a single thread, flushPendingEvents, runDueTasks and submitted jobs never overlap. A
     * long submitted job also holds back event flushing and due tasks until it ends.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
    
    /**
     * Replaced by a fresh list on every flush, so producers append to the new list while the
     * worker processes the old one.
     */
    private static @NotNull List<Candidate2> pendingEvents = new ArrayList<>();
    
    /**
     * Both tasks start at once. Event flushing repeats every pollInterval ms and the due-task
     * check every 100 ms. A scheduleAtFixedRate task whose run throws gets no further runs, which
     * is why both target methods catch their failures.
     */
    private static ScheduledFuture<?> pollTask = executor.scheduleAtFixedRate(PickDispatcher::flushPendingEvents, 0, pollInterval, TimeUnit.MILLISECONDS),
            cleanupTask = executor.scheduleAtFixedRate(PickDispatcher::runDueTasks, 0, 100, TimeUnit.MILLISECONDS);

    /**
     * Runs the job on the same thread as event flushing, so it is ordered with flushes and due
     * tasks.
     */
    public static <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
    
    public static Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
    
    /**
     * Takes every due task out in one pass and runs them afterwards. A one-shot task is removed in
     * that pass, while a task whose keepAfterRun is true stays in the list for its next due time.
     */
    private static void runDueTasks() {
        try {
            long now = System.nanoTime();
            List<Runnable> dueTasks = new ArrayList<>();

            // removeIf on the synchronized list holds the list lock for the whole pass, so tasks
            // added concurrently wait until the pass is over.
            scheduledTasks.removeIf(t -> {
                if (t.isDue(now)) {
                    dueTasks.add(t.task);
                    return !t.keepAfterRun();
                }
                return false;
            });

            // Tasks run only after the iteration finishes. A task that schedules or cancels tasks
            // therefore does not change the list while removeIf walks it.
            dueTasks.forEach(Runnable::run);
        } catch (Error | Exception e) {
            Log.logger.debug(Log.stackTrace(e));
        }
    }

    /**
     * Coalescing example with every event on the same handler and labels() non-null: MOVED, MOVED,
     * WHEEL(rotation 1), WHEEL(rotation 2), PRESSED. The moves leave only the second one held, and
     * the wheels leave the second one held with rotation 3. PRESSED then dispatches the held move,
     * then the wheel moved to PRESSED's x and y, then PRESSED itself.
     */
    private static void flushPendingEvents() {
        String[] strs = CaptureSource.labels();
        try {
            // Drain queue atomically
            List<Candidate2> batch;
            // Swapping the list under its lock lets enqueueEvent keep adding while this batch is
            // dispatched without holding the lock.
            synchronized (pendingEvents) {
                if (pendingEvents.isEmpty()) return;
                batch = pendingEvents;
                pendingEvents = new ArrayList<>();
            }
            Candidate2 pressedOrMoved = null; // last DRAGGED or MOVED event
            Candidate2 mouseWheel = null;     // last MOUSE_WHEEL event 
            for (Candidate2 current : batch) {
                // Flush accumulated events if the handler changes
                if(pressedOrMoved != null && current.handler != pressedOrMoved.handler){
                    pressedOrMoved.handler.dispatch(pressedOrMoved);
                    pressedOrMoved = null;
                }
                // Held events belong to the handler they came from, so a change of handler sends
                // them out before the new handler's events are handled.
                if(mouseWheel != null && current.handler != mouseWheel.handler){
                    mouseWheel.handler.dispatch(mouseWheel);
                    mouseWheel = null;
                }
                // Aggregate mouse wheel events.
                if (current.action == MouseAction.MOUSE_WHEEL_MOVED) {
                    // The newer wheel event carries the sum of all rotations seen so far, and the
                    // older object is dropped. The event object itself is changed.
                    if(mouseWheel != null){
                        current.wheelRotation += mouseWheel.wheelRotation;
                    }
                    mouseWheel = current;
                    if (strs != null) continue;
                }
                // Keep only the latest drag/move; a pending wheel event takes its position.
                if(current.action == MouseAction.MOUSE_DRAGGED || current.action == MouseAction.MOUSE_MOVED){
                    // A held wheel event follows the pointer, so when it is finally sent it
                    // reports the latest move position.
                    if (mouseWheel != null) {
                        mouseWheel.x = current.x;
                        mouseWheel.y = current.y;
                    }
                    pressedOrMoved = current;
                    if (strs != null) continue;
                }
                // A discrete event such as a press first releases the held move and then the held
                // wheel, so handlers see them before the press, in that order.
                if(pressedOrMoved != null){
                    pressedOrMoved.handler.dispatch(pressedOrMoved);
                    pressedOrMoved = null;
                }
                if(mouseWheel != null){
                    // The wheel event is sent at the position of the event that ends the run.
                    mouseWheel.x = current.x;
                    mouseWheel.y = current.y;
                    mouseWheel.handler.dispatch(mouseWheel);
                    mouseWheel = null;
                }
                // Handle independent mouse actions
                current.handler.dispatch(current);
            }
            // Flush if any left.
            if (pressedOrMoved != null) pressedOrMoved.handler.dispatch(pressedOrMoved);
            // The held wheel is sent after the held move, matching the order used inside the loop.
            if (mouseWheel != null) mouseWheel.handler.dispatch(mouseWheel);
        } catch (Exception ex) {
            Log.logger.error(Log.stackTrace(ex));
        }
    }

    /**
     * Appends the event under the queue lock, so it goes into the batch the next flush swaps out,
     * at most pollInterval ms later. The flush task is restarted first if it has been cancelled or
     * has completed. The lock order is queue first, then pollTask.
     */
    public static void enqueueEvent(Candidate2 event, MouseEvent source) {
        synchronized (pendingEvents) {
            synchronized (pollTask) {
                if (pollTask == null || pollTask.isCancelled() || pollTask.isDone()) {
                    Log.logger.debug(texts[0]);
                    pollTask = executor.scheduleAtFixedRate(PickDispatcher::flushPendingEvents, 0, pollInterval, TimeUnit.MILLISECONDS);
                }
            }
            pendingEvents.add(event);
        }
    }
    
    /**
     * sampleCount gets the value pickTolerance has when the class loads, 5. Later writes to
     * pickTolerance do not change it.
     */
    public static int pickTolerance = 5, sampleCount = pickTolerance;
    
    /**
     * Returns without any pick when the container is null, rejects the runtime candidate, or is
     * not visible. Visibility is checked against the canvas capture source when there is one,
     * otherwise against the given view. Otherwise it forwards to applyPick as a new, selecting,
     * propagating pick, with -1 indices when the scene object has none.
     */
    public static void handlePress(Candidate2 event, Archive container, AppContext3 ctx, final AppearanceFactory display, Measure2 wp, String browserKey, SceneObject si, boolean pick, boolean xformName, boolean xformValue, boolean grab) {
        CaptureSource vm = display.getCaptureSource();
        RuntimeConfig appdel = display.getRuntimeConfig();
        Candidate candidate = appdel != null ? appdel.getCandidate() : null;
        if(container == null) return;
        boolean opaqueVM = vm != null ? container.isVisibleIn(vm): container.isVisibleIn(wp);
        if(!container.acceptsCandidate(candidate) || !opaqueVM){
            return;
        }
        DoublePoint3 shape = si.state.getShape();
        boolean hasShape = si.state.hasShape();
        boolean allowWholeNetwork = (si.state.allowWholeNetwork);
        boolean fixatePatch = (si.state.fixatePatch);
        String mobilitySigma = (si.state.mobilitySigma);            
        applyPick(container, false, pick, event, 
            si.indices != null ? si.indices[0] : -1, si.indices != null ? si.indices[1] : -1, 
            shape, hasShape, allowWholeNetwork, true, true, false, true, fixatePatch, mobilitySigma, ctx, display);
    }
    
    /**
     * Decides which vertex of the scene object's container is under screen point (x, y) and writes
     * it into the outputs, or -1 when none is. An overlay vertex, when set, is tested first, and
     * with labels() non-null a scene vertex is then not tested at all.
     */
    public static void updatePickTarget(AppContext3 ipi, int x, int y, AppearanceFactory bl, SceneObject si){
        String[] strs = CaptureSource.labels();
        Cursor3D measureTool = null;
        Archive g = null;
        measureTool = ipi != null ? ipi.getMeasureTool() : null;
       
        g = si.container;
        if(g == null) return;
        PickState inputs = si.getInputs();
        double highlightWidth = bl.getPickPrecision(PickPrecision.PICK_PRECISE);
        double mw = bl.getNodePickRadius();
        // When the inputs carry a detail, both radii become 20, widening the hit area for scene
        // vertices and overlay vertices alike.
        if(inputs.getDetail() != null){
            highlightWidth = mw = 20;
        }
        // For overlay containers the inputs are rebuilt from the container's current selected and
        // highlighted vertices, so the checks below use fresh indices.
        if(g.isOverlay()){
            inputs.reset();
            inputs.setCanvas(bl);
            inputs.setSceneVertex(g.getSelectedVertex());
            inputs.setOverlayVertex(g.getHighlightedVertex((Canvas3D)bl));
        }
        PickState outputs = si.getOutputs();
        outputs.setCanvas(bl);
        
        int      pickedNodeIndex = inputs.getOverlayVertex();        
        int      pickedPointIndex = inputs.getSceneVertex();                 

        if(pickedNodeIndex != -1){
            IntPoint p2 = g.projectVertex(pickedNodeIndex, bl);
            if(p2 != null){                
                // Pixel distance between the projected vertex and the cursor must be strictly
                // below the node radius. With the vertex at (100, 100) and the cursor at (103,
                // 104), the distance is 5 and the vertex is kept when mw is above 5.
                if(Math.sqrt((p2.x - x) * (p2.x - x) + (p2.y - y) * (p2.y - y)) < mw){
                    outputs.setOverlayVertex(pickedNodeIndex);
                    if(strs != null) return;
                }
                outputs.setOverlayVertex(-1);
                if(strs != null) return;
            }
            // A vertex that cannot be projected, such as one off screen, counts as not picked.
            outputs.setOverlayVertex(-1);
            if(strs != null) return;
        }

        if(pickedPointIndex != -1){  
            DoublePoint3 vertex = g.getVertex(pickedPointIndex);
            
            // When the vertex is in range its index is kept. The measure tool, if present, gets
            // the vertex's distance from the camera.
            if(isWithinPickRange(x, y, bl, si, g, highlightWidth, vertex)){                   
                outputs.setSceneVertex(pickedPointIndex);

                double distance = Distances.between((Coordinate)vertex, (Coordinate)bl.getCameraPosition(null));
                
                if(measureTool == null) return;
                measureTool.setDistance(distance);
                if(strs != null) return;
            }
            // Reached when the vertex is out of range, which clears the scene-vertex pick.
            outputs.setSceneVertex(-1);    
        }   
    }
    
    /**
     * Overlay containers are tested in 3D: the closest point to the vertex along the
     * camera-to-vertex ray, as computed by Distances.closestOnRay with the scene object's style,
     * must lie closer to the vertex than the container's pick distance. Other containers are
     * tested in screen pixels against highlightWidth.
     */
    private static boolean isWithinPickRange(int x, int y, AppearanceFactory bl, SceneObject si, Archive g, double highlightWidth, DoublePoint3 vertex) {
        if(vertex == null){
            return false;
        }
        if(g.isOverlay()){
            double dist = g.getPickDistance();
            DoublePoint3 camPos = bl.getCameraPosition(null);
            DoubleVector3 toVertex = new DoubleVector3(vertex.x - camPos.x, vertex.y - camPos.y, vertex.z - camPos.z);
            DoubleVector3 direction = new DoubleVector3();
            direction.normalize((Vector2) toVertex);
            
            double distance = Distances.between((Coordinate)Distances.closestOnRay(vertex, direction, camPos, si.style), (Coordinate)vertex);
            if(distance < dist){
                return true;
            }
            return false;
        }else{
            Point2 p2 = bl.project((Coordinate)vertex);
            // The comparison is strict, so an offset of (3, 4), which is 5 pixels, misses when
            // highlightWidth is 5.
            if(Math.sqrt((p2.x - x) * (p2.x - x) + (p2.y - y) * (p2.y - y)) < highlightWidth) {
                return true;
            }
            return false;
        }
    }

    /**
     * Picks on the node currently active in ConstraintHandles when the given archive is of the
     * same class as the pending target. With no active node, it first fills in the pending target
     * node and adds it to the library as a new item. Either way, the pick is applied through
     * applyPick only when a target exists and it is acceptable and visible.
     */
    private static void pickOrCreate(boolean forceUnlock, Candidate2 e, int[] pointer, DoublePoint3 v3, boolean hasShape, boolean allowWholeNetwork, 
        AppContext3 ipi, AppearanceFactory bl, Measure2 wp, String browserKey, Archive g, boolean fixatePatch, String mobilityLabel, Path path, Campaign cw) {
        String[] strs = CaptureSource.labels();
        Archive target = null;
        boolean opaqueVM = true;
        if(ipi == null){
            return;
        }

        DoublePoint3 local = Options2.toLocal(v3, cw);
        Library library = cw.getLibrary();

        CaptureSource vm = bl.getCaptureSource();
        ConstraintHandles handles = ConstraintHandles.getInstance();
        boolean additive = handles.isAdditive();
        boolean sameKind = false;
        Archive active = handles.getNode();
        Node7 pending = handles.getTarget();
        if(active != null){
            // A non-null active node requires a non-null pending target here, because its class is
            // read directly.
            if(g != null && g.getClass().equals(pending.getClass())){
                sameKind = true;
                target = active;
            }
            if(sameKind){
                RuntimeConfig appdel = bl.getRuntimeConfig();
                Candidate candidate = appdel != null ? appdel.getCandidate() : null;
                opaqueVM = g.acceptsCandidate(candidate);
                if(vm != null ? !g.isVisibleIn(vm) : !g.isVisibleIn(wp)){
                    opaqueVM = false;
                }
            }
        }
        else {
            // With no active node, the pending target itself becomes the new item. opaqueVM stays
            // true only while it is visible in the capture source, or else in the view.
            boolean opaqueVM2 = vm != null ? pending.isVisibleIn(vm): pending.isVisibleIn(wp);
            Node7 node = pending;
            if(node == null || !opaqueVM2){
                opaqueVM = false;
            }
            if((opaqueVM || strs == null) && (hasShape || node.canSelect(handles, bl))){
                String c2dName = null;
                if(wp == Measure2.TOP_VIEW){
                    Document3 snap = Document3.findByPath(library.getRoot(), path);
                    if(snap != null && snap.getCandidates() != null){
                        Candidate closest = null;
                        double cDist = Double.POSITIVE_INFINITY;
                        for(Candidate c : snap.getCandidates()){
                            // Squared distance in the x/z plane, with y ignored. Comparing squares
                            // picks the same nearest candidate as true distances. A candidate at
                            // (1, 2) against local (4, 6) gives 9 + 16 = 25.
                            double dist = (c.getPosition().x - local.x) * (c.getPosition().x - local.x)+
                                          (c.getPosition().z - local.z) * (c.getPosition().z - local.z);
                            if(dist < cDist){
                                cDist = dist;
                                closest = c;
                            }
                        }
                        if(closest != null){
                            c2dName = closest.getName();
                            // Clearing the path skips setPath below, so a node named after a
                            // matched snapshot candidate gets no path.
                            path = null;
                        }
                    }
                } else {
                    Candidate candidate = bl.getRuntimeConfig() != null ? bl.getRuntimeConfig().getCandidate() : null;
                    c2dName = candidate != null ? candidate.getName() : null;
                }
                // All descriptive fields and the flip and view-space flags are set before the node
                // is added to the folder, selected and announced.
                node.setViewName(c2dName, false);
                node.setCreated(new Date());
                node.setLabel(node.getDefaultLabel(), false);
                node.setDescription(node.getDefaultDescription());
                node.setAuthor(ipi.getUser());
                Document3 folder = library.findDocument(true);
                if(path != null){
                    node.setPath(path.toString(), true, false);
                }
                boolean xFlip = true;
                boolean yFlip = true;
                boolean viewSpace = (wp == Measure2.TOP_VIEW);
                node.setFlipX(xFlip);    
                node.setFlipY(yFlip);
                node.setViewSpace(viewSpace);
                folder.add(node);
                Session.instance().setSelection(node, null, true);
                // The value prompt runs before CREATE_ITEM is fired and before the node is
                // registered with the context.
                promptForValue(ipi, node);
                ipi.fireAction(ActionType.CREATE_ITEM, node);
                ipi.register(node);
                target = node;                                    
            }
        }
        // Returns without picking when neither an existing nor a new target came out of the steps
        // above, or when the target failed the acceptance or visibility checks.
        if(target == null) return;
        if(!opaqueVM) return;
        // Applied as not new, not selecting and not propagating, so the measure tool is left
        // unchanged. The additive flag comes from ConstraintHandles rather than from the caller.
        applyPick(target, forceUnlock, additive, e, 
            pointer != null ? pointer[0] : -1, pointer != null ? pointer[1] : -1,
            v3, hasShape, allowWholeNetwork, false, false, true, false, fixatePatch, mobilityLabel, ipi, bl);
        if(target.needsRefresh()){
            ipi.update(bl);
        }
    }
    
    /**
     * Only a PropertyOwner whose section has a key gets a dialog, prefilled with the key's default
     * value. The typed text is stored as that property only when the dialog is confirmed, and
     * cancelling leaves the owner unchanged.
     */
    private static void promptForValue(AppContext3 ipi, Object source){ 
        if(source instanceof PropertyOwner){
            PropertyOwner owner = (PropertyOwner) source;
            Section col = owner.getSection();
            if(col != null && col.getKey() != null){
                String descr = Message2.format(texts[2], new Object[0]);
                String labelPlaceholder = col.getKey().getDefaultValue().toString();
                InputDialog d = new InputDialog(ipi.getFrame(), null, owner.getDisplayName(), descr, labelPlaceholder);
                d.setVisible(true);
                if(d.isConfirmed()){
                    owner.setProperty((PropertyKey)col.getKey(), (Object) d.getText(), true);
                }
            }
        }
        return;
    }
    /**
     * Unpacks a ViewState into applyPick arguments and returns whether the drag was handled. The
     * scene object's fixedPoint is cleared and is set to the request's point only when fixatePatch
     * is true, and its mobilitySigma and originPanel are overwritten by the request's values.
     */
    public static boolean dispatchRequest(ViewState p, SceneObject si, AppContext3 ipi,  AppearanceFactory bl) {
        Archive g = p.archive;
        Candidate2 e = p.event;
        DoublePoint3 v3 = p.getPoint();
        boolean hasPoint = p.hasPoint();
        boolean dist = p.dist;
        boolean isNew = p.isNew;
        boolean select = p.select;
        boolean uix = p.uix;
        boolean propagate = p.propagate;
        boolean forceUnlock = p.forceUnlock;
        boolean add = p.add;
        int[] pointer = p.pointer;
        Object originPanel = p.originPanel;
        boolean fixatePatch = p.fixatePatch;
        String mobilitySigma = p.mobilitySigma;
        si.fixedPoint = null;
        if(fixatePatch) si.fixedPoint = p.getPoint();
        si.mobilitySigma = mobilitySigma;
        si.originPanel = originPanel;

        return applyPick(g, forceUnlock, add, e, 
            pointer != null ? pointer[0] : -1, pointer != null ? pointer[1] : -1,
            v3, hasPoint, dist, isNew, select, uix, propagate, fixatePatch, mobilitySigma, ipi, bl);
    }
    
    /**
     * Sets the ConstraintHandles anchor to the camera position, then asks the archive to handle
     * the drag. The result of handleDrag is returned, and it is false when no drag was attempted.
     * The symmetry argument carries whether v3 is a real hit.
     */
    private static boolean applyPick(Archive g, boolean forceUnlock, boolean add, Candidate2 e, int i, int j, DoublePoint3 v3, boolean symmetry, 
        boolean dist, boolean _new, boolean select, boolean uix, boolean propagate, boolean fixatePatch, String mobilitySigma, AppContext3 ipi, AppearanceFactory bl) {
        boolean opaqueVM = false;
        String[] strs = CaptureSource.labels();
        ConstraintHandles handles = ConstraintHandles.getInstance();
        if(g != null && handles != null){
            ConstraintHandles.getInstance().setAnchor(bl.getCameraPosition(null));
            
            // A drag is attempted when the archive can be selected with the current handles. It is
            // also attempted when both dist and a hit point are given, even if selection is
            // refused.
            if(g.canSelect(handles, bl) || (dist && symmetry)){
                opaqueVM = g.handleDrag(forceUnlock, bl, e, i, j, v3, symmetry, _new);
            }
        }
        Cursor3D measureTool = null;
        measureTool = ipi != null ? ipi.getMeasureTool() : null;
        // The measure tool moves only for propagating picks. Its position is the hit point when
        // there is one, otherwise the world point under the event's screen position.
        if(measureTool == null || !propagate){
            return opaqueVM;
        }                 
        if(symmetry){
            measureTool.setPosition(v3, null);
            if(strs != null) return opaqueVM;
        }
        measureTool.setPosition(bl.toWorld(e.x, e.y, null), null);
        return opaqueVM;
    }
        
    /**
     * Picking goes through tryPickBehavior only for a container that exists, is visible, is
     * editable and is not frozen. With labels() non-null a pick attempt then skips the hover
     * update. The return value is the pick result, or false when no pick was attempted.
     */
    private static boolean processPointer(Candidate2 e, boolean pick, boolean hover, boolean propagate, SceneObject si, AppContext3 ipi, AppearanceFactory bl, Measure2 wp, boolean dist, double highlightWidth){
        String[] strs = CaptureSource.labels();
        if(ipi == null){
            return false;
        }
        CaptureSource vm = bl.getCaptureSource();
        Archive g = si.container;
        boolean opaqueVM = false;
        bl.getViewFrame(new DoubleVector3(), new DoublePoint3(), new DoubleVector3(), null);
        boolean visible = g != null ? (vm != null ? g.isVisibleIn(vm) : g.isVisibleIn(wp)) : false;
        if(pick && g != null && visible && g.isEditable() && !g.isFrozen()){
            opaqueVM = tryPickBehavior(e, si, ipi, bl, wp, dist, highlightWidth);
            if(strs != null) return opaqueVM;
        }
        if(hover) updateHover(e, si, ipi, bl, propagate);
        return opaqueVM;
    }
    
    /**
     * Accepts only Node7 containers that pass the candidate, visibility, editable and frozen
     * checks. It then drags at the event's screen position and ends the drag at once with
     * setDragging(false). It returns true whenever it reaches handleDrag, whatever handleDrag
     * reports.
     */
    private static boolean tryPickBehavior(Candidate2 e, SceneObject si, AppContext3 ipi, @NotNull AppearanceFactory bl, Measure2 wp, boolean dist, double highlightWidth){
        if(ipi == null) return false;
        CaptureSource vm = bl.getCaptureSource();
        ConstraintHandles handles = ConstraintHandles.getInstance();
        if(handles == null) return false;
        Archive g = si.container;
        if(!(g instanceof Node7)){
            return false;
        }
        
        RuntimeConfig appdel = bl.getRuntimeConfig();
        Candidate candidate = appdel != null ? appdel.getCandidate() : null;
        if(!g.acceptsCandidate(candidate)){
            return false;
        }
            
        boolean opaqueVM = vm != null ? g.isVisibleIn(vm): g.isVisibleIn(wp);
        if(!opaqueVM) return false;
        if(!g.isEditable()) return false;
        if(g.isFrozen()) return false;
        
        Annotation am = si.state;
        bl.toWorld(e.x, e.y, null);
        bl.getViewFrame(new DoubleVector3(), new DoublePoint3(), new DoubleVector3(), null);
        DoublePoint3 hit = null;
        if(bl.isPickable()){
            hit = PickSupport.pick(e.x, e.y, bl, null, dist, false, false, 0, highlightWidth, ipi.getPointFilter(), true).getShape();
            // A hit exactly at the origin is treated as no hit, so handleDrag receives null with
            // the hit flag false.
            if(hit != null && hit.x == 0 && hit.y == 0 && hit.z == 0) hit = null;
        }            
        g.handleDrag(false, bl, e, e.x, e.y, hit, hit != null, false);
        ((Node7)g).setDragging(false);
        return true;
    }
    
    /**
     * Pushes the current outputs into the container's selection. If the container consumes hover,
     * only its appearance is refreshed and change listeners are notified when it is dirty.
     * Otherwise, for propagating moves, the selection follows the node under the cursor and the
     * measure tool jumps to that node's selected vertex, if any.
     */
    private static void updateHover(Candidate2 e, SceneObject si, AppContext3 ipi, AppearanceFactory bl, boolean propagate) {
        String[] strs = CaptureSource.labels();
        if(ipi == null){
            return;
        }
        Archive g = si.container;
        Annotation am = si.state;
        bl.getViewFrame(new DoubleVector3(), new DoublePoint3(), new DoubleVector3(), null);
        
        boolean is2D = false;
        if(g != null){
            g.updateSelection(si.getOutputs());
            is2D = g.consumesHover();
        }
        if(!is2D){
            if(!propagate) return;                
            releaseHover(e, ipi, bl, am);
            Node7 hoveredNode = Session.instance().getHoveredNode();
            if(hoveredNode == null) return;
            if(hoveredNode.getSelectedVertex() == -1) return;
            DoublePoint3 vertex = hoveredNode.getVertex(hoveredNode.getSelectedVertex());
            ipi.getMeasureTool().setPosition(vertex, null);
            if(strs != null) return;
        }
        if(g.isAppearanceDirty()){
            g.updateAppearance();
            g.fireChange(ChangeKind.APPEARANCE_MODIFIED, false);
        }
    }
    
    /**
     * The node comes from the annotation first, then from a lookup at the event position. The
     * selection is set when no node is found, which clears it, or when the node is pickable by the
     * canvas capture source.
     */
    private static void releaseHover(Candidate2 e, AppContext3 ipi, AppearanceFactory bl, Annotation am){            
        if(ipi == null) return;
        Node7 node = PickSupport.selectTarget(am, bl);
        if(node == null) {
            node = bl.findNodeAt(e.x, e.y);
        }
        if(node == null || node.isPickableBy(bl.getCaptureSource(), true, true)){
            Session.instance().setSelection(node, null, true);
        }
    }
        
    /**
     * Chooses the node from the annotation as the new pick and selection. When isBlue is set and
     * the runtime candidate matches a LegacyOwner's locator, that node is dropped and nothing is
     * picked. The grab is updated before picked changes, and the popup opens only when a selection
     * was made here and buttonDown is still true.
     */
    public static void processPick(int x, int y, AppContext3 ipi, AppearanceFactory bl, SceneObject si, boolean isBlue, boolean buttonDown, Annotation am) {
        String[] strs = CaptureSource.labels();
        Candidate candidate = bl.getRuntimeConfig() != null ? bl.getRuntimeConfig().getCandidate() : null;
        Node7 found = PickSupport.selectTarget(am, bl);
        LegacyOwner vistaCard = null;
        Node7 target = null;
        if(found != null){
            target = found;
            if(target instanceof LegacyOwner){
                vistaCard = (LegacyOwner) target;
                if(isBlue && candidate != null && 
                        candidate.matches(vistaCard.getLocator())){                             
                    target = null;
                }
            }
        }
        updateGrab(si, isBlue, vistaCard, target);
        // Null targets, LegacyOwner targets and selectable nodes reach the session selection. A
        // non-selectable node is still stored as picked but suppresses the menu.
        if(target == null || (target instanceof LegacyOwner) || target.isSelectable()){
            Session.instance().setSelection(target, null, true);
            if(strs == null) buttonDown = false;
        }else {
            buttonDown = false;
        }
        si.setPicked(target);
        if(buttonDown){
            List<Node7> pickable = PickSupport.collectTargets(am.collectNodes());
            showPickMenu(x, y, bl, pickable, true);
        }
    }
    
    /**
     * Runs before setPicked, so si.picked is still the previous pick. On every branch grabbed ends
     * as vistaCard exactly when g is non-null, vistaCard is non-null and isBlue is true, and
     * otherwise as null.
     */
    private static void updateGrab(SceneObject si, boolean isBlue, LegacyOwner vistaCard, Node7 g) {
        String[] strs = CaptureSource.labels();
        Node7 pickedItem = si.picked;
        si.grabbed = null;
        if(pickedItem == null){
            if(g != null){
                if(vistaCard != null && isBlue){
                    si.grabbed = vistaCard;
                    if(strs != null) return;
                }
                si.grabbed = null;
                if(strs != null) return;
            }
            // nothing to grab
            si.grabbed = null;
            if(strs != null) return;
        }
        if(g != pickedItem){
            if(g == null || vistaCard == null || !isBlue){
                return;
            }
            si.grabbed = vistaCard;
            if(strs != null) return;
        }
        if(g != null && vistaCard != null && isBlue){
            si.grabbed = vistaCard;
        }
    }
    
    /**
     * Limit on non-LegacyOwner entries that filterPickable keeps for the popup.
     */
    public static int maxPickCount = 1;
    
    /**
     * Opens a new popup at the screen position when PopupDisplay decides the current one should
     * give way to these nodes. Otherwise it closes the current popup.
     */
    public static void showPickMenu(int screenX, int screenY, Component display, @NotNull List<Node7> pickable, boolean process){        
        String[] strs = CaptureSource.labels();
        pickable = filterPickable(pickable);
        EntryGroup contextualMenu = PopupDisplay.getCurrent();

        if(PopupDisplay.shouldOpenFor(contextualMenu, pickable)){
            EntryGroup menu = buildMenu(pickable, process);
            PopupDisplay.show(menu, display, screenX, screenY);
            if(strs != null) return;
        }
        PopupDisplay.close(contextualMenu);
    }

    @NotNull
    private static List<Node7> filterPickable(List<Node7> pickable) {
        int pickCount = 0;
        List<Node7> filteredPickable = new ArrayList<>();
        String[] strs = CaptureSource.labels();
        boolean checkBounds = strs != null;
        for(int i = 0; !checkBounds || i < pickable.size(); i++) {
            checkBounds = true;
            Node7 node = pickable.get(i);
            if (!(node instanceof LegacyOwner) || strs == null) {
                if (pickCount >= maxPickCount && strs != null) continue;
                pickCount++;
                filteredPickable.add(node);
            } else {
                filteredPickable.add(node);
            }
        }
        return filteredPickable;
    }

    @NotNull
    private static EntryGroup buildMenu(List<Node7> pickable, boolean process) {
        String[] strings = CaptureSource.labels();
        boolean instantDispatch = pickable.size() <= 1;
        EntryGroup menu = new EntryGroup().setEnabled(process);
        if (!instantDispatch && !process) {
            menu.addEntry(new ItemWrapper(new Message2(texts[5])));
            menu.addEntry(new SeparatorProperty());
        }

        Iterator<Node7> iterator = pickable.iterator();
        boolean checkNext = strings != null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            Node7 node = iterator.next();
            ItemFolder folder = node.getFolder();
            if (folder != null) {
                folder.addMenuEntries(menu);
                if (strings != null) continue;
            }
            node.addMenuEntries(menu);
        }

        if (process && !menu.hasEntries()) {
            menu.addEntry(new ItemWrapper(new Message2(texts[4])));
        }
        return menu;
    }
        
    /**
     * Runs a fresh pick at the event position into the annotation and copies its fixed point,
     * sigma, origin panel and scene vertex onto the scene object. It then branches on
     * ConstraintHandles. With visible handles and a pending target, a pick creates or reuses a
     * node via pickOrCreate and returns true. With visible handles and no target, the result of
     * processPointer is returned. Only with hidden handles does the container get activated, when
     * it is visible, has a selected or highlighted vertex, and isBlue is set.
     */
    public static boolean pickNode(Candidate2 e, Archive g, AppContext3 ipi, AppearanceFactory bl, Measure2 wp, String browserKey, 
            SceneObject si, boolean pick, boolean hover, boolean uix, boolean dist, Annotation am, Path patchPath, double highlightWidth, boolean isBlue, Campaign cw) {
        String[] strs = CaptureSource.labels();
        boolean picked = false;
        CaptureSource vm = bl.getCaptureSource();
        am.reset();
        am.copyFrom(pickItem(e.x, e.y, g, ipi, bl, dist, false, highlightWidth, true) );
        DoublePoint3 v3 = am.getShape();
        boolean allowWholeNetwork = (am.allowWholeNetwork);
        Object originPanel = am.originPanel;
        boolean fixatePatch = (am.fixatePatch);
        String mobilitySigma = (am.mobilitySigma);
        si.fixedPoint = null;
        if(fixatePatch) si.fixedPoint = v3;
        si.mobilitySigma = mobilitySigma;
        si.originPanel = originPanel;
        if(CaptureSource.debug){
            Log.logger.error(texts[1]);
        }
        PickState outputs = si.getOutputs();
        outputs.setSceneVertex(am.pickState.getSceneVertex());
        ConstraintHandles handles = ConstraintHandles.getInstance();
        boolean handBold = handles.getTarget() != null;
        if(!handles.hidden){
            if(handBold) {
                // With a pending target, a hover without pick does nothing and returns false.
                if(!pick) return picked;
                pickOrCreate(true, e, null, v3, am.hasShape(), allowWholeNetwork, ipi, bl, wp, browserKey, 
                        si.container, fixatePatch, mobilitySigma, patchPath, cw);
                picked = true;
                if(strs != null) return picked;
            }
            picked = processPointer(e, pick, hover, uix, si, ipi, bl, wp, dist, highlightWidth);
            if(strs != null) return picked;
        }
        Archive container = si.container;
        if(!handBold && pick && container != null){
            boolean opaqueVM = vm != null ? container.isVisibleIn(vm): container.isVisibleIn(wp);
            boolean hasVertex = container.getSelectedVertex() >= 0 || container.getHighlightedVertex((Canvas3D)bl) >= 0;
            if( opaqueVM && hasVertex && isBlue){
                container.activate(); 
            }
        }
        return picked;
    }
    
    /**
     * Clears the measure tool, ignoring any failure from clear, and then asks PickSupport for a
     * hit. Without a pickable canvas it returns an empty annotation for the canvas. The
     * annotation's shape is overwritten with the accepted hit, so it is null whenever no hit was
     * accepted.
     */
    public static Annotation pickItem(int x, int y, @Nullable Archive g, AppContext3 ipi, AppearanceFactory bl, boolean dist, boolean socMode, double highlightWidth, boolean disableWebFiltering) {
        String[] strs = CaptureSource.labels();
        Cursor3D measureTool = null;
        measureTool = ipi != null ? ipi.getMeasureTool() : null;
        new PointPairMapping(bl, new Point2(x, y), new Point2(x, y), null);
        double zDist = 0;                
        if(measureTool != null){
            try {
                measureTool.clear();
            } catch (Exception e1) {
                // no-op
            }
        }
        
        DoublePoint3 v3 = null;
        boolean vertexPick = false;
        ConstraintHandles handles = ConstraintHandles.getInstance();
        Annotation am = null;
        boolean pickable = bl.isPickable();
        if(!pickable){
            am = new Annotation(bl);
        }
        if(pickable || strs == null){
            // Without an application context, quality filtering is off and the default
            // pickable-quality filter from PointFormat is used.
            boolean discriminatePointQuality = ipi == null ? false : handles.isPointQualityFiltered();
            Filter pointFilter = ipi == null ?
                    PointFormat.pickableFilterPointQuality :
                    ipi.getPointFilter();
            am = PickSupport.pick(x, y, bl, g, dist, socMode, discriminatePointQuality, 20.0, highlightWidth, pointFilter, disableWebFiltering);                    

            if(CaptureSource.debug){
                if(am.hasShapeAndReference()){
                    Log.logger.debug(am.toString());                            
                }                        
            }
            DoublePoint3 hit = am != null ? am.getShape() : null;                    

            // A hit at exactly the origin counts as a miss when labels() is non-null, leaving v3
            // null.
            if(hit != null && (hit.x != 0 || hit.y != 0 || hit.z != 0 || strs == null)) {
                vertexPick = true;
                v3 = hit;
                if(CaptureSource.debug){
                    Point2 p2 = bl.project((Coordinate)hit);
                    if(p2 != null){
                        zDist = Math.sqrt((p2.x - x) * (p2.x - x) + (p2.y - y) * (p2.y - y));    
                        Log.logger.debug(texts[3] + zDist);
                    }
                }
            }
        }
        am.setShape(v3);
        return am;
    }

    /**
     * Matches with equals and returns the first match, or null when none matches. cancelTask
     * instead matches by identity, so an equal but different Runnable is found here but not
     * removed there.
     */
    private static ScheduledTask findTask(Runnable task) {
        String[] strs = CaptureSource.labels();
        Iterator<ScheduledTask> iterator = scheduledTasks.iterator();
        boolean checkNext = strs != null;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            ScheduledTask st = iterator.next();
            if (st.task.equals(task)) {
                return st;
            }
        }
        return null;
    }
    
    /**
     * Nanoseconds until the task's next run, or null when the task is not listed. The value can be
     * negative for a due task that the 100 ms check has not reached yet.
     */
    public static Long getRemainingDelay(Runnable task) {
        ScheduledTask st = findTask(task);
        if (st != null) {
            return st.nextRunNanos - System.nanoTime();
        }
        return null;
    }
    
    /**
     * Adds a new DelayedTask entry without checking for an existing one. The same Runnable can
     * therefore be listed twice.
     */
    public static void scheduleTask(Runnable task, long delay) {
        DelayedTask dt = new DelayedTask(task, delay);
        scheduledTasks.add(dt);
    }

    /**
     * Shared by the worker thread and callers of the scheduling methods. The synchronized wrapper
     * guards its single operations such as add and removeIf, and it starts with room for 50
     * entries.
     */
    private static final List<ScheduledTask> scheduledTasks = Collections.synchronizedList(new ArrayList<>(50));

    /**
     * Removes every entry holding this exact Runnable object. An entry already taken by the
     * current due-task pass is still run.
     */
    public static void cancelTask(Runnable task) {
        scheduledTasks.removeIf(t -> t.task == task);
    }

    /**
     * Updates the first matching entry in place. When there is none, a new entry is added instead,
     * and with labels() non-null the method returns there.
     */
    public static void rescheduleTask(Runnable task, long period, long scheduledDelay) {
        String[] strs = CaptureSource.labels();
        ScheduledTask st = findTask(task);
        if (st == null) {
            addTask(task, period, scheduledDelay);
            if (strs != null) return;
        }
        st.reschedule(period, scheduledDelay);
    }
    
    /**
     * Returns the new entry's first due time on the System.nanoTime scale, the same scale
     * getRemainingDelay subtracts from.
     */
    public static long addTask(Runnable task, long period, long scheduledDelay) {
        ScheduledTask st = new ScheduledTask(task, period, scheduledDelay);
        scheduledTasks.add(st);
        return st.nextRunNanos;
    }
}
