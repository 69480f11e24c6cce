/*
 * Builds and maintains a Java 3D scene graph for one view and routes application events into it.
 * The constructor assembles a fixed tree: item branches (one NodeView per campaign), an overlay
 * branch with five switchable cursor highlight shapes, labels, a pick group, a content group for
 * the branches of non-active capture sources, and an auxiliary branch holding clip and camera
 * nodes. Item, node, view, selection and change events are dispatched to the matching NodeView,
 * and many full refreshes are deferred to the Swing event thread with invokeLater. A single-thread
 * scheduler shared by all instances runs a periodic refresh task, and enqueueTask and
 * flushPendingQueue hand frame tasks to that thread, keeping only the newest one. Most operations
 * first require isEnabled (the context is active), and many also skip work while the active
 * source's panel mode is MANUAL.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BoundingBox;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

/**
 * Receives listener callbacks from several interfaces and forwards each one to the NodeView
 * selected by the event's campaign or projector. Views live in itemViews, which is a HashMap, so
 * every loop over them runs in no defined order.
 */
public class Scene3DView implements ItemEventListener, Observer2, SceneListener, InputHandler, SelectionHandler, SceneEventHandler, ContextListener2
{
	/**
	 * Created lazily by setOverlayItems, and replaced or set to null by setOverlayModel. Most
	 * callers check hasOverlay first; setOverlayIndex requires it to be non-null.
	 */
	protected OverlayManager overlay;

	/**
	 * Created on the first updateLabels call that gets past the enabled and manual-mode checks.
	 * getItemLabel dereferences it, so updateLabels must have run before it is called.
	 */
	protected JobRunner labelManager;

	/**
	 * A single observer bound to onModelChanged, handed to both viewModel and hoverModel, so a
	 * change in either one fires a 3D view update.
	 */
	private final Observer modelObserver;

	/**
	 * Its value, truncated to int, is what getModelIndex returns; setViewIndex writes the index
	 * into it.
	 */
	protected final StatsRecorder viewModel;

	/**
	 * Supplies the hover coordinates returned by getHoverX and getHoverY, and is passed to the
	 * label JobRunner.
	 */
	protected final ProgressListener hoverModel;

	/**
	 * Set to 100000 by the static initializer; it is public and can be changed.
	 */
	public static int frameLimit;

	/**
	 * The factory passed to the constructor, checked non-null there. It supplies the active
	 * capture source, the camera position and pick vectors, the enabled state and view fitting.
	 */
	@NotNull
	private AppearanceFactory context;

	// one view per projector.
	private Map<Projector, NodeView> itemViews;

	/**
	 * Top of the graph: rootGroup, then rootTransform, then itemsGroup and overlayGroup as
	 * siblings.
	 */
	private BranchGroup rootGroup;

	private TransformGroup rootTransform;

	/**
	 * Receives each NodeView's branch once, when ensureItemView creates that view.
	 */
	private BranchGroup itemsGroup;

	/**
	 * Parent of cursorGroup, labelGroup, pickGroup, contentGroup and auxGroup, and of any extra
	 * group added through addToOverlayGroup or onItemChanged.
	 */
	private BranchGroup overlayGroup;

	private TransformGroup overlayTransform;

	private BranchGroup labelGroup;

	/**
	 * Holds the five highlight transforms (hover, selection, hover-selection, picked, last pick).
	 * Each one has a Switch as child 0, and that Switch's child 1 is null, so choosing child 1
	 * hides the shape.
	 */
	private TransformGroup cursorTransform;

	private BranchGroup cursorGroup;

	/**
	 * Shows the hovered node's highlight; SceneGraphFactory.update places it and
	 * updateSelectionNodes hides it while a selection exists.
	 */
	private TransformGroup hoverTransform;

	private TransformGroup selectionTransform;

	/**
	 * Shows the selection-geometry highlight drawn with the hovered appearance; it is updated
	 * together with hoverTransform.
	 */
	@NotNull
	private final TransformGroup hoverSelectionTransform;

	/**
	 * Partner of selectionTransform in updateSelectionNodes; it uses the selected appearance with
	 * the selection geometry.
	 */
	@NotNull
	private final TransformGroup pickedTransform;

	/**
	 * Positioned from the active document's bounds, or from a selection group's aggregate, through
	 * SceneGraphFactory.applyObject; it is hidden when neither exists.
	 */
	private TransformGroup lastPickTransform;

	/**
	 * Holds only viewTransform, whose child updateSelection swaps for the group of a PovPanel.
	 */
	private BranchGroup pickGroup;

	/**
	 * The constructor assigns this twice; only the second TransformGroup, made by the factory and
	 * attached under pickGroup, is part of the graph.
	 */
	private TransformGroup viewTransform;

	// holds the groups of the non-active sources.
	private BranchGroup contentGroup;

	// the auxiliary group holds the clip nodes and the camera nodes.
	private final BranchGroup auxGroup;

	/**
	 * Child of auxGroup and parent of both clipGroup and cameraGroup.
	 */
	private TransformGroup auxTransform;

	/**
	 * replaceGroup leaves exactly the given group as its only child; clearCameraGroup empties it.
	 */
	private BranchGroup cameraGroup;

	private BranchGroup clipGroup;

	/**
	 * Its children are the groups passed to setContent, and its transform comes from setContent's
	 * matrix. Its bounds are the scene bounds used by computeSceneBounds.
	 */
	private TransformGroup clipTransform;

	/**
	 * Set with lazySet when enqueueTask queues a task, and cleared under the queue lock when
	 * flushPendingQueue takes a batch. getDirtyFlag hands out this live object, not a copy.
	 */
	private final AtomicBoolean dirty;

	/**
	 * Names each new thread from stringTable[4], but only when that entry is set.
	 */
	private static final ThreadFactory threadFactory;

	/**
	 * One thread shared by every instance, so refresh tasks and queue flushes from all views run
	 * one after another.
	 */
	private static final ScheduledExecutorService scheduler;

	/**
	 * Guarded by synchronizing on the list itself. flushPendingQueue replaces the list rather than
	 * clearing it, so the batch it takes can be read after the lock is released.
	 */
	private ArrayList<TransformPair> pendingQueue;

	/**
	 * A StateRunnable bound to this view; the constructor schedules it every 500 ms.
	 */
	final Runnable refreshTask;

	/**
	 * First holds the 500 ms refreshTask schedule. enqueueTask replaces it with a 50 ms flush
	 * schedule only once the current future is cancelled or done.
	 */
	private ScheduledFuture<?> refreshFuture;

	/**
	 * The eight input event types onItemEvent responds to; events matching none of them are
	 * ignored.
	 */
	static final int eventMask;

	/**
	 * One slot per non-active capture source registered through addItem. A slot's group, when
	 * built, is a child of contentGroup.
	 */
	final Map<CaptureSource, SceneSlot> itemEntries;

	/**
	 * Filled once when the class loads; graph node names, geometry names, settings keys and log
	 * text are taken from it by index.
	 */
	private static final String[] stringTable;

	/**
	 * Fills the string table first, because the thread factory reads entry 4. The scheduler is
	 * created after the thread factory because it is built with it.
	 */
	static
	{
		// Sized for both decode runs together; entries that are not written stay null.
		final String[] table = new String[43];
		// The first run starts writing at index 0, with its first chunk length given as a char.
		final int count = decodeStrings("", ':', 127, table, 0);
		// The second run appends directly after the entries of the first run, starting at the
		// count the first run returned.
		decodeStrings("", '\u0012', 27, table, count);
		stringTable = table;
		Scene3DView.frameLimit = 100000;
		threadFactory = runnable ->
		{
			final Thread thread = new Thread(runnable);
			if (Scene3DView.stringTable[4] != null) thread.setName(Scene3DView.stringTable[4]); // the hidden thread name is unset here
			return thread;
		};
		scheduler = Executors.newSingleThreadScheduledExecutor(Scene3DView.threadFactory);
		eventMask = CollectionUtil.maskOf(new InputEventType[] { InputEventType.EVT_TYPE_FADED_IN, InputEventType.EVT_TYPE_FOV_CHANGE, InputEventType.EVT_TYPE_OPEN,
				InputEventType.EVT_TYPE_CLOSE, InputEventType.EVT_TYPE_PICK, InputEventType.EVT_TYPE_MOUSEPOS_CHANGE,
				InputEventType.EVT_TYPE_FINISHED, InputEventType.EVT_TYPE_ORIENT_CHANGE });
	}

	// the packed text is a sequence of chunks, each preceded by its length (the first length is given).
	private static int decodeStrings(final String packed, char chunkLength, final int key, final String[] table, int count)
	{
		// Starting at -1 makes the first increment land on index 0. After that, each increment
		// steps past the length char read at the end of the previous chunk.
		int position = -1;
		if (packed.isEmpty()) return count; // the table is empty: the strings stay unset
		while (true)
		{
			position++;
			// Copies the next chunkLength chars; a length reaching past the end of the text makes
			// substring throw.
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				// Each char is XORed with the key combined with a mask that depends only on its
				// index modulo 7, so the same index always gets the same mask.
				chars[index] = (char) (chars[index] ^ (key ^ decodeMask(index)));
				index++;
			}
			while (index < chars.length);
			// Interning makes equal decoded strings share one instance.
			table[count++] = new String(chars).intern();
			position += chunkLength;
			// Returns the next free index, which lets a second call append after this one.
			if (position >= packed.length())
			{
				return count;
			}
			chunkLength = packed.charAt(position);
		}
	}

	/**
	 * Picks one of seven fixed values by index modulo 7; indices here are never negative, so the
	 * default branch serves remainder 6.
	 */
	private static int decodeMask(final int index)
	{
		switch (index % 7)
		{
			case 0:
				return 34;
			case 1:
				return 6;
			case 2:
				return 19;
			case 3:
				return 33;
			case 4:
				return 84;
			case 5:
				return 100;
			default:
				return 98;
		}
	}

	/** As {@link #forEachItemView}. */
	public void forEach(@NotNull final Consumer<NodeView> consumer)
	{
		forEachItemView(consumer);
	}

	/** As {@link #getView(Campaign)}: the view of the campaign's nodes. */
	public NodeView getLayer(final Campaign campaign)
	{
		return getView(campaign);
	}

	/**
	 * Passes each view to the consumer in HashMap order.
	 */
	public void forEachItemView(@NotNull final Consumer<NodeView> consumer)
	{
		for (Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			consumer.accept(entry.getValue());
		}
	}

	/**
	 * Returns true at the first active view; an empty map gives false.
	 */
	public boolean hasAnyItemFlag()
	{
		for (Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			if (entry.getValue().isActive())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A projector with no view counts as active, so unknown projectors are never reported as
	 * inactive.
	 */
	public boolean isItemActive(final Projector projector)
	{
		final NodeView view = this.itemViews.get(projector);
		return view == null || view.isActive();
	}

	/**
	 * Asks every view to pick, converts each hit shape into world coordinates with that view's
	 * transform, and keeps the hit whose point is strictly nearest the ray origin, so on equal
	 * distances the first view visited wins. One record is shared across the loop: each nearer hit
	 * overwrites its data and adds another point to it. Returns null when no view reports a hit.
	 */
	@Nullable
	public Hit pickItem(final PickRequest request)
	{
		double closestDistance = Double.MAX_VALUE;
		Hit closest = null;
		Record record = new MutableUserDataPoint();
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView view = entry.getValue();
			final Hit hit = view.pick(request);
			if (hit == null)
			{
				continue;
			}
			final DoublePoint3 point = Projector.toWorld(hit.getShape(), view.getTransform());
			double currentDistance = Distances.distance(point, request.ray.origin);
			if (currentDistance < closestDistance)
			{
				record.setData(hit.getNode().getData());
				record.addPoint(point);
				closest = new Hit(hit, record);
				closest.setRange(hit.getFirst(), hit.getSecond());
				closest.handle = hit.handle;
				closestDistance = currentDistance;
			}
		}
		return closest;
	}

	/**
	 * The item of the scene hit by the ray from the canvas's eye through its view point (x, y), the nearest one
	 * (see {@link #pickItemAt}); null when the ray hits none. The point format, mirroring and level of a render job
	 * describe the output it makes from the hit, not which item is hit.
	 */
	@Nullable
	public Hit hitTest(final int x, final int y, final app.resource.PointFormat format, final boolean visibleOnly,
			final boolean mirrored, final int level, final boolean select)
	{
		return pickItemAt(this.context.getCameraPosition(null), this.context.vectorAt(x, y, null));
	}

	/**
	 * For each view, moves the ray origin and direction into that view's local frame and
	 * intersects every node its groups visit. Distances are measured in local coordinates, while
	 * the stored point is in world coordinates. Because the lambda cannot assign locals, the best
	 * distance is kept in a holder and the result in a one-element array; null means nothing was
	 * hit.
	 */
	@Nullable
	public Hit pickItemAt(final DoublePoint3 origin, final DoubleVector3 direction)
	{
		final DoubleHolder closestDistance = new DoubleHolder(java.lang.Double.MAX_VALUE);
		final MutableUserDataPoint record = new MutableUserDataPoint();
		final Hit[] result = {null};
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView value = entry.getValue();
			value.visitGroups(item -> {
				final Node7 node = item.getNodeData();
				DoublePoint3 localOrigin = AppContext4.toLocal(origin, null, value.getTransform());
				DoubleVector3 localDirection = AppContext4.toLocal(direction, null, value.getTransform());
				final Record intersection = node.intersect(localOrigin, localDirection);
				if (intersection == null)
				{
					return;
				}
				double currentDistance = Distances.distance(intersection.getPoint3d(), localOrigin);
				if (currentDistance != java.lang.Double.NaN)
				{
					final DoublePoint3 worldPoint = Projector.toWorld(intersection.getPoint3d(), value.getTransform());
					if (currentDistance < closestDistance.getValue())
					{
						record.addPoint(worldPoint);
						result[0] = new Hit(record);
						closestDistance.setValue(currentDistance);
					}
				}
			}, false);
		}
		return result[0];
	}

	public OverlayManager getOverlay()
	{
		return this.overlay;
	}

	/**
	 * Reacts only to this view's own viewModel and hoverModel; notifications from any other
	 * Observable are ignored.
	 */
	private void onModelChanged(final Observable observable, final Object o)
	{
		if (observable == this.viewModel || observable == this.hoverModel)
		{
			this.requestViewUpdate();
		}
	}

	/**
	 * Fires UPDATE_3DVIEW through the application context, and does nothing while no context
	 * instance exists.
	 */
	private void requestViewUpdate()
	{
		final AppContext3 appContext = AppContext3.getInstance();
		if (appContext != null)
		{
			appContext.fire(ActionType.UPDATE_3DVIEW, null);
		}
	}

	@Deprecated
	public void setRenderingEnabled(final boolean renderingEnabled)
	{
	}

	/**
	 * Always true; no state is checked.
	 */
	public boolean isReady()
	{
		return true;
	}

	public StatsRecorder getViewModel()
	{
		return this.viewModel;
	}

	@Deprecated
	@Nullable
	/** The camera of the view the scene shows now (the context's view), or null while there is none. */
	public AppearanceFactory getCamera()
	{
		final CaptureSource source = getActiveProject();
		return source != null ? source.getCamera() : null;
	}

	/**
	 * Read from the context on every call rather than stored, so it always follows the context's
	 * current capture source.
	 */
	public CaptureSource getActiveProject()
	{
		return this.context.getCaptureSource();
	}

	@NotNull
	public AppearanceFactory getContext()
	{
		return this.context;
	}

	public BranchGroup getRootGroup()
	{
		return this.rootGroup;
	}

	public TransformGroup getViewTransform()
	{
		return this.viewTransform;
	}

	public BranchGroup getContentGroup()
	{
		return this.contentGroup;
	}

	public TransformGroup getAuxTransform()
	{
		return this.auxTransform;
	}

	public BranchGroup getCameraGroup()
	{
		return this.cameraGroup;
	}

	public void clearCameraGroup()
	{
		this.cameraGroup.removeAllChildren();
	}

	/**
	 * Empties clipTransform, the content node of the clip branch; clipGroup itself stays attached
	 * under auxTransform.
	 */
	public void clearClipGroup()
	{
		this.clipTransform.removeAllChildren();
	}

	/**
	 * Any exception from addChild is logged together with its stack trace and then swallowed, so
	 * setContent goes on with the remaining groups.
	 */
	public void addToClipGroup(final BranchGroup grp)
	{
		try
		{
			this.clipTransform.addChild(grp);
		}
		catch (final Exception e)
		{
			Log.logger.error(Scene3DView.stringTable[29]);
			Log.logger.error(Log.stackTraceOf(e));
		}
	}

	/**
	 * Exceptions from detach are logged and swallowed in the same way as in addToClipGroup.
	 */
	public void detachGroup(final BranchGroup group)
	{
		try
		{
			group.detach();
		}
		catch (final Exception e)
		{
			Log.logger.error(Scene3DView.stringTable[1]);
			Log.logger.error(Log.stackTraceOf(e));
		}
	}

	/**
	 * Replaces the whole clip content and then sets its transform. A null matrix leaves the new
	 * Transform3D as identity, which resets any earlier transform.
	 */
	public void setContent(final Collection<BranchGroup> groups, final Matrix4 matrix)
	{
		this.clearClipGroup();
		for (final BranchGroup grp : groups)
		{
			this.addToClipGroup(grp);
		}
		final Transform3D transform = new Transform3D();
		if (matrix != null)
		{
			transform.set(matrix);
		}
		this.clipTransform.setTransform(transform);
	}

	/**
	 * The model value is cast, so a value such as 2.9 gives 2.
	 */
	public int getModelIndex()
	{
		return (int) this.viewModel.getValue();
	}

	public int getHoverX()
	{
		return this.hoverModel.getX();
	}

	public int getHoverY()
	{
		return this.hoverModel.getY();
	}

	public AtomicBoolean getDirtyFlag()
	{
		return this.dirty;
	}

	/**
	 * Takes the whole queue under its lock, swaps in an empty list and clears the dirty flag, then
	 * runs only the newest task outside the lock; earlier tasks in the batch are dropped. Catching
	 * Throwable keeps the fixed-rate schedule alive, since a scheduled task that throws suppresses
	 * all of its later runs.
	 */
	public void flushPendingQueue()
	{
		try
		{
			ArrayList<TransformPair> tasks = null;
			synchronized (this.pendingQueue)
			{
				// With an empty queue, tasks stays null and the dirty flag is left unchanged.
				if (pendingQueue.size() > 0)
				{
					tasks = this.pendingQueue;
					this.pendingQueue = new ArrayList<TransformPair>();
					this.dirty.set(false);
				}
			}
			if (!CollectionUtil.isEmpty(tasks))
			{
				// only the most recent task is processed
				this.onFrameTask(tasks.get(tasks.size() - 1));
			}
		}
		catch (final Throwable e)
		{
			Log.logger.error(Log.stackTraceOf(e));
		}
	}

	/**
	 * Ignores the active source. Otherwise a fresh slot replaces any earlier one, whose group is
	 * removed from contentGroup, and the new slot's group is built before this view starts
	 * listening to the source.
	 */
	public void addItem(final CaptureSource source)
	{
		final boolean isActive = source == this.getActiveProject();
		if (isActive)
		{
			return;
		}
		detachEntry(this.itemEntries.put(source, new SceneSlot(source)));
		this.updateItem(source);
		source.addListener(this);
	}

	public void removeItem(final CaptureSource source)
	{
		final boolean isActive = source == this.getActiveProject();
		if (isActive)
		{
			return;
		}
		// Ignores the active source; a source that was never added yields a null slot, which
		// detachEntry accepts.
		detachEntry(this.itemEntries.remove(source));
		source.removeListener(this);
	}

	/**
	 * Removes the slot's group from contentGroup; a missing slot or a slot whose group was never
	 * built leaves the graph unchanged.
	 */
	private void detachEntry(final SceneSlot slot)
	{
		if (slot == null)
		{
			return;
		}
		if (slot.group == null)
		{
			return;
		}
		final BranchGroup group = slot.group;
		this.contentGroup.removeChild(group);
	}

	/**
	 * Ignores events outside eventMask. Otherwise it marks the source's slot dirty, so the next
	 * updateItem rebuilds it, and refreshes the active source when the event came from it or from
	 * a source whose group is already in the scene.
	 */
	@Override
	public void onItemEvent(final ItemEvent event)
	{
		final CaptureSource source = event.getSource();
		final boolean find = event.matches(Scene3DView.eventMask);
		if (!find)
		{
			return;
		}
		// retrieve the entry for this source.
		final SceneSlot slot = this.itemEntries.get(source);
		if (slot != null)
		{
			slot.dirty = true;
		}
		// check if this source is the active one.
		final boolean isActive = source.isSameSource(this.getActiveProject());
		// null when there is no entry or no group.
		final BranchGroup group = CollectionUtil.mapOrDefault(slot, entry -> entry.group, null);
		if (isActive || group != null)
		{
			this.getActiveProject().refresh();
		}
	}

	/**
	 * Runs on PRE_RENDER through accepts. It asks every non-active slot to update, and updateItem
	 * itself rebuilds only slots that are dirty or have no group yet.
	 */
	private void refreshItems()
	{
		this.itemEntries.forEach((source, slot) ->
		{
			// the active source is not rebuilt here.
			final boolean isActive = source == this.getActiveProject();
			if (!isActive)
			{
				this.updateItem(source);
			}
		});
	}

	public void markAllItemsDirty()
	{
		this.itemEntries.forEach((source, slot) ->
		{
			if (slot != null)
			{
				slot.dirty = true;
			}
		});
	}

	/**
	 * Locks the slot so that two rebuilds of one source run one at a time. buildGroup gets the old
	 * group and may return it unchanged, a new group, or null; children are swapped only when the
	 * identity changes. For example, a dirty slot holding A whose build returns B has A removed if
	 * it is still attached, B added, and B stored. The dirty flag is cleared even when no rebuild
	 * ran.
	 */
	public void updateItem(final CaptureSource source)
	{
		final SceneSlot slot = this.itemEntries.get(source);
		if (slot == null)
		{
			return;
		}
		synchronized (slot)
		{
			final BranchGroup oldGroup = slot.group;
			if (slot.dirty || oldGroup == null)
			{
				final BranchGroup newGroup = source.buildGroup(this.getActiveProject(), oldGroup);
				final BranchGroup x = this.contentGroup;
				if (newGroup != oldGroup)
				{
					// only remove when previously created
					if (slot.group != null && x.indexOfChild(oldGroup) != -1)
					{
						x.removeChild(oldGroup);
					}
					// only append when newly created
					if (newGroup != null)
					{
						x.addChild(newGroup);
					}
				}
				slot.group = newGroup;
			}
			slot.dirty = false;
		}
	}

	/**
	 * Only a PovPanel source is handled. viewTransform is cleared before the new group is read, so
	 * a panel with no group leaves it empty.
	 */
	public void updateSelection(final SelectionEvent event)
	{
		if (event == null)
		{
			return;
		}
		Object p = event.getSource();
		if (p instanceof PovPanel)
		{
			final PovPanel panel = (PovPanel) p;
			this.viewTransform.removeAllChildren();
			final BranchGroup newGroup = panel.getGroup();
			if (newGroup == null)
			{
				return;
			}
			this.viewTransform.addChild(newGroup);
		}
	}

	/**
	 * Builds the models and maps, starts the periodic refresh, stores the factory, then assembles
	 * the fixed graph and creates a view for every campaign the application context already knows.
	 * Scheduling starts with zero delay, before the context field and the graph are assigned.
	 */
	public Scene3DView(@NotNull final AppearanceFactory factory)
	{
		this.modelObserver = this::onModelChanged;
		this.viewModel = new StatsRecorder(this.modelObserver);
		this.hoverModel = new ProgressListener(this.modelObserver);
		this.itemViews = new HashMap<Projector, NodeView>();
		this.rootGroup = null;
		this.rootTransform = null;
		this.itemsGroup = null;
		this.labelGroup = null;
		this.overlayTransform = null;
		this.overlayGroup = null;
		this.cursorTransform = null;
		this.cursorGroup = null;
		this.hoverTransform = null;
		this.selectionTransform = null;
		this.lastPickTransform = null;
		this.pickGroup = null;
		this.viewTransform = new TransformGroup();
		this.contentGroup = null;
		this.auxTransform = null;
		this.dirty = new AtomicBoolean(false);
		this.pendingQueue = new ArrayList<TransformPair>();
		this.refreshTask = new StateRunnable(this);
		// Runs refreshTask at once and then every 500 ms until the future is cancelled.
		this.refreshFuture = Scene3DView.scheduler.scheduleAtFixedRate(this.refreshTask, 0L, 500L, TimeUnit.MILLISECONDS);
		this.itemEntries = new HashMap<CaptureSource, SceneSlot>();
		this.context = Objects.requireNonNull(factory);
		final String[] ss = Scene3DView.stringTable;
		this.rootGroup = SceneGraphFactory.createBranchGroup(ss[32], true);
		this.rootTransform = SceneGraphFactory.createTransformGroup(ss[38], true);
		this.rootTransform.setCapability(18);
		this.rootGroup.addChild(this.rootTransform);
		this.itemsGroup = SceneGraphFactory.createBranchGroup(ss[10], true);
		this.rootTransform.addChild(this.itemsGroup);
		this.overlayGroup = SceneGraphFactory.createBranchGroup(ss[41], true);
		this.rootTransform.addChild(this.overlayGroup);
		this.cursorGroup = SceneGraphFactory.createBranchGroup(ss[12], false);
		this.cursorTransform = SceneGraphFactory.createTransformGroup(ss[17], false);
		this.cursorGroup.addChild(this.cursorTransform);
		this.overlayGroup.addChild(this.cursorGroup);
		{
			this.hoverTransform = new TransformGroup(Node7.IDENTITY_TRANSFORM);
			this.hoverTransform.setCapability(18);
			this.cursorTransform.addChild(this.hoverTransform);
			final Appearance appearance = AppearanceFactory.createAppearance(HandleState.HOVERED, ss[20], "", false, null, null, factory, false);
			final Shape3D shape = new Shape3D();
			shape.setCapability(15);
			ShapeFactory.loadGeometry(shape, ss[13]);
			shape.setAppearance(appearance);
			shape.setPickable(false);
			shape.setUserData(null);
			final Switch shapeSwitch = new Switch();
			shapeSwitch.setCapability(18);
			shapeSwitch.addChild(shape);
			shapeSwitch.addChild(null);
			shapeSwitch.setWhichChild(1);
			this.hoverTransform.addChild(shapeSwitch);
		}
		{
			// The selection highlight uses the SELECTED appearance together with the geometry
			// named by entry 24.
			this.selectionTransform = new TransformGroup(Node7.IDENTITY_TRANSFORM);
			this.selectionTransform.setCapability(18);
			this.cursorTransform.addChild(this.selectionTransform);
			final Appearance appearance = AppearanceFactory.createAppearance(HandleState.SELECTED, ss[18], "", false, null, null, factory, false);
			final Shape3D shape = new Shape3D();
			shape.setCapability(15);
			ShapeFactory.loadGeometry(shape, ss[24]);
			shape.setAppearance(appearance);
			shape.setPickable(false);
			shape.setUserData(null);
			final Switch shapeSwitch = new Switch();
			shapeSwitch.setCapability(18);
			shapeSwitch.addChild(shape);
			shapeSwitch.addChild(null);
			shapeSwitch.setWhichChild(1);
			this.selectionTransform.addChild(shapeSwitch);
		}
		{
			// Shares the selection geometry with the selection highlight but is drawn with the
			// HOVERED appearance.
			this.hoverSelectionTransform = new TransformGroup(Node7.IDENTITY_TRANSFORM);
			this.hoverSelectionTransform.setCapability(18);
			this.cursorTransform.addChild(this.hoverSelectionTransform);
			final Appearance appearance = AppearanceFactory.createAppearance(HandleState.HOVERED, ss[30], "", false, null, null, factory, false);
			final Shape3D shape = new Shape3D();
			shape.setCapability(15);
			ShapeFactory.loadGeometry(shape, ss[24]);
			shape.setAppearance(appearance);
			shape.setPickable(false);
			shape.setUserData(null);
			final Switch shapeSwitch = new Switch();
			shapeSwitch.setCapability(18);
			shapeSwitch.addChild(shape);
			shapeSwitch.addChild(null);
			shapeSwitch.setWhichChild(1);
			this.hoverSelectionTransform.addChild(shapeSwitch);
		}
		{
			this.pickedTransform = new TransformGroup(Node7.IDENTITY_TRANSFORM);
			this.pickedTransform.setCapability(18);
			this.cursorTransform.addChild(this.pickedTransform);
			final Appearance appearance = AppearanceFactory.createAppearance(HandleState.SELECTED, ss[37], "", false, null, null, factory, false);
			final Shape3D shape = new Shape3D();
			shape.setCapability(15);
			ShapeFactory.loadGeometry(shape, ss[24]);
			shape.setAppearance(appearance);
			shape.setPickable(false);
			shape.setUserData(null);
			final Switch shapeSwitch = new Switch();
			shapeSwitch.setCapability(18);
			shapeSwitch.addChild(shape);
			shapeSwitch.addChild(null);
			shapeSwitch.setWhichChild(1);
			this.pickedTransform.addChild(shapeSwitch);
		}
		{
			// The only highlight that uses the geometry named by entry 7; it is placed from
			// document or selection-group bounds.
			this.lastPickTransform = new TransformGroup(Node7.IDENTITY_TRANSFORM);
			this.lastPickTransform.setCapability(18);
			this.cursorTransform.addChild(this.lastPickTransform);
			final Appearance appearance = AppearanceFactory.createAppearance(HandleState.SELECTED, ss[31], "", false, null, null, factory, false);
			final Shape3D shape = new Shape3D();
			shape.setCapability(15);
			ShapeFactory.loadGeometry(shape, ss[7]);
			shape.setAppearance(appearance);
			shape.setPickable(false);
			shape.setUserData(null);
			final Switch shapeSwitch = new Switch();
			shapeSwitch.setCapability(18);
			shapeSwitch.addChild(shape);
			shapeSwitch.addChild(null);
			shapeSwitch.setWhichChild(1);
			this.lastPickTransform.addChild(shapeSwitch);
		}
		{
			this.labelGroup = SceneGraphFactory.createBranchGroup(ss[36], false);
			this.overlayTransform = SceneGraphFactory.createTransformGroup(ss[8], false);
			this.labelGroup.addChild(this.overlayTransform);
			this.overlayGroup.addChild(this.labelGroup);
		}
		this.pickGroup = SceneGraphFactory.createBranchGroup(ss[40], false);
		this.overlayGroup.addChild(this.pickGroup);
		// Replaces the TransformGroup made earlier in the constructor; only this factory-built one
		// is attached, under pickGroup.
		this.viewTransform = SceneGraphFactory.createTransformGroup(ss[9], false);
		this.pickGroup.addChild(this.viewTransform);
		this.contentGroup = SceneGraphFactory.createBranchGroup(ss[35], true);
		this.overlayGroup.addChild(this.contentGroup);
		// auxGroup is final and is assigned only here.
		this.auxGroup = SceneGraphFactory.createBranchGroup(ss[15], true);
		this.auxTransform = SceneGraphFactory.createTransformGroup(ss[11], true);
		this.auxGroup.addChild(this.auxTransform);
		this.overlayGroup.addChild(this.auxGroup);
		this.clipGroup = SceneGraphFactory.createBranchGroup(ss[23], true);
		this.clipTransform = SceneGraphFactory.createTransformGroup(ss[26], true);
		this.clipTransform.setCapability(17);
		this.clipTransform.setCapability(18);
		this.clipGroup.addChild(this.clipTransform);
		this.auxTransform.addChild(this.clipGroup);
		this.cameraGroup = SceneGraphFactory.createBranchGroup(ss[22], true);
		this.auxTransform.addChild(this.cameraGroup);
		// Creates one view per known campaign without refreshing, applying modes or invalidating
		// it.
		for (final Campaign campaign : AppContext4.getInstance().getAll(Campaign.class))
		{
			this.addModelNode(campaign, false, false, null);
		}
		if (Flags4.isEnabled())
		{
			CaptureSource.setFlags(new String[4]);
		}
	}

	public NodeView getItem(final Projector projector)
	{
		return this.itemViews.get(projector);
	}

	/** The view of the campaign's nodes in this scene, made when it has none yet. */
	public NodeView getView(final Campaign campaign)
	{
		// A null campaign skips creation and returns whatever view is stored under the null key,
		// if any.
		if (campaign != null && getItem(campaign) == null)
		{
			addModelNode(campaign, false, false, null);
		}
		return getItem(campaign);
	}

	/**
	 * Resets the view of an active PovPanel first. A null campaign updates every existing view
	 * instead of creating one. When refresh is true, the affected views are invalidated and labels
	 * are scheduled. Order differs by path: updateAllItems applies modes before updating, while
	 * ensureItemView updates before applying modes.
	 */
	public void addModelNode(final Campaign campaign, final boolean refresh, final boolean update, final List<RenderMode> moveModes)
	{
		final CaptureSource source;
		if ((source = this.getActiveProject()) instanceof PovPanel)
		{
			((PovPanel) source).resetView();
		}
		if (campaign == null)
		{
			this.updateAllItems(update, moveModes);
		}
		else
		{
			this.ensureItemView(campaign, update, moveModes);
		}
		if (refresh)
		{
			this.refreshModelItems(campaign);
		}
	}

	public void resetAllItems()
	{
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			entry.getValue().reset();
		}
	}

	/**
	 * Applies the move modes only when asked, then updates every view.
	 */
	private void updateAllItems(final boolean applyModes, final List<RenderMode> moveModes)
	{
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView nodeView = entry.getValue();
			if (applyModes)
			{
				nodeView.applyModes(moveModes);
			}
			nodeView.update();
		}
	}

	/**
	 * A computeIfAbsent function that returns null records no mapping, so this only returns the
	 * existing view or null. A new view is stored and its branch attached to itemsGroup only once;
	 * later calls just update it.
	 */
	private void ensureItemView(final Campaign campaign, final boolean applyModes, final List<RenderMode> moveModes)
	{
		NodeView view = this.itemViews.computeIfAbsent(campaign, key -> null);
		if (view == null)
		{
			view = new NodeView(campaign, this);
			this.itemViews.put(campaign, view);
			final BranchGroup grp = view.getGroup();
			if (grp != null)
			{
				this.itemsGroup.addChild(grp);
			}
		}
		view.update();
		if (applyModes)
		{
			view.applyModes(moveModes);
		}
	}

	/**
	 * With a campaign, this expects its view to exist already, as addModelNode makes sure by
	 * calling ensureItemView first. Without one, every view is invalidated.
	 */
	private void refreshModelItems(final Campaign campaign)
	{
		if (campaign != null)
		{
			this.itemViews.get(campaign).invalidate();
		}
		else
		{
			for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
			{
				final NodeView view = entry.getValue();
				view.invalidate();
			}
		}
		this.updateLabels();
	}

	public void onFrameTask(final TransformPair task)
	{
	}

	/**
	 * Locks the queue first and the future second. A new 50 ms flush schedule starts only when the
	 * current future has ended, which means the 500 ms refresh from the constructor normally keeps
	 * running and no flush schedule is started.
	 */
	public void enqueueTask(final TransformPair task)
	{
		synchronized (this.pendingQueue)
		{
			synchronized (this.refreshFuture)
			{
				final ScheduledFuture<?> future = this.refreshFuture;
				if (future == null || future.isCancelled() || future.isDone())
				{
					this.refreshFuture = Scene3DView.scheduler.scheduleAtFixedRate(() -> this.flushPendingQueue(), 0L, 50L, TimeUnit.MILLISECONDS);
				}
			}
			this.pendingQueue.add(task);
			// lazySet publishes the flag without a full memory fence, so a reader on another
			// thread may see it a little late.
			this.dirty.lazySet(true);
		}
	}

	public void paintItems(final Graphics2D g)
	{
		for (final Map.Entry<Projector, NodeView> e : this.itemViews.entrySet())
		{
			final NodeView view = e.getValue();
			view.paint(g);
		}
	}

	/**
	 * A null projector refreshes every view; a projector with no view does nothing.
	 */
	public void updateItemView(final Projector projector)
	{
		if (!isEnabled())
		{
			return;
		}
		if (projector != null)
		{
			final NodeView view = this.itemViews.get(projector);
			if (view == null)
			{
				return;
			}
			view.refreshView();
			return;
		}
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView otherView = entry.getValue();
			otherView.refreshView();
		}
	}

	/**
	 * Returns the first node found, in HashMap order, or null when no view has a node at that
	 * point.
	 */
	public Node7 findItemAt(final int x, final int y)
	{
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView view = entry.getValue();
			final Node7 node = view.findNodeAt(x, y);
			if (node != null)
			{
				return node;
			}
		}
		return null;
	}

	/**
	 * Starts from a fresh BoundingBox2 and unions in each view's valid box, shifted by its
	 * projector's origin (null when the projector is null). With renderBoxes it also adds the clip
	 * bounds. Callers test the result with isValid.
	 */
	public BoundingBox2 computeBounds(final boolean visibleOnly, final boolean renderBoxes)
	{
		final BoundingBox2 bounds = new BoundingBox2();
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView view = entry.getValue();
			final BoundingBox2 itemBounds = view.getBounds(visibleOnly);
			if (BoundingBox2.isValid(itemBounds))
			{
				final Projector projector = entry.getKey();
				final DoublePoint3 origin = (projector != null) ? projector.getOrigin(false) : null;
				bounds.union(itemBounds.translate(origin));
			}
		}
		if (renderBoxes)
		{
			final BoundingBox2 sceneBounds = this.computeSceneBounds();
			if (BoundingBox2.isValid(sceneBounds))
			{
				bounds.union(sceneBounds);
			}
		}
		return bounds;
	}

	/**
	 * Returns null when there is no clip content or when reading the bounds fails. Otherwise it
	 * converts the Java 3D bounds to a box and copies both corners into a new BoundingBox2.
	 */
	public BoundingBox2 computeSceneBounds()
	{
		if (this.clipTransform.numChildren() == 0)
		{
			return null;
		}
		BoundingBox2 ret = null;
		try
		{
			final BoundingBox box = new BoundingBox(this.clipTransform.getBounds());
			final DoublePoint3 lower = new DoublePoint3();
			box.getLower(lower);
			final DoublePoint3 upper = new DoublePoint3();
			box.getUpper(upper);
			ret = new BoundingBox2();
			ret.add(lower);
			ret.add(upper);
		}
		catch (final Exception e)
		{
			Log.logger.error(Scene3DView.stringTable[34]);
			Log.logger.error(Log.stackTraceOf(e));
		}
		return ret;
	}

	/**
	 * Starts with the context's view name and appends each view's text on a new line; views that
	 * return null are skipped.
	 */
	public String describeItems(final boolean allPoints, final boolean selectedOnly, final boolean missingVisibleOnly, final boolean info)
	{
		final String viewName = this.getContext().getName();
		String ret = Scene3DView.stringTable[16] + viewName;
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView nodeView = entry.getValue();
			final String s = nodeView.describe(allPoints, selectedOnly, missingVisibleOnly, info);
			if (s != null)
			{
				ret = ret + "\n" + s;
			}
		}
		return ret;
	}

	public void repaintItems()
	{
		if (!isEnabled())
		{
			return;
		}
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView nodeView = entry.getValue();
			nodeView.repaint();
		}
	}

	/**
	 * Null groups are ignored, so onItemChanged can pass any event group straight through.
	 */
	public void addToOverlayGroup(final BranchGroup grp)
	{
		if (grp != null)
		{
			this.overlayGroup.addChild(grp);
		}
	}

	public void onItemChanged(final ItemChangedEvent event)
	{
		final BranchGroup group = event.getGroup();
		this.addToOverlayGroup(group);
	}

	/**
	 * Always returns false; on PRE_RENDER it rebuilds the content items as a side effect.
	 */
	@Override
	public boolean accepts(final Event2 lastEvent)
	{
		if (lastEvent == Event2.PRE_RENDER)
		{
			this.refreshItems();
		}
		return false;
	}

	/**
	 * Looks up the view by the archive's campaign; a null archive or a missing view gives false.
	 */
	public boolean isItemHit(final Archive archive)
	{
		if (archive == null)
		{
			return false;
		}
		final NodeView view = this.itemViews.get(archive.getCampaign());
		if (view == null)
		{
			return false;
		}
		return view.contains(archive);
	}

	@Deprecated
	public void updateItemNode(final Node7 node, final ChangeKind kind, final boolean b, final boolean update, final CameraMode cameraMode)
	{
		if (node == null)
		{
			return;
		}
		final NodeView view = this.itemViews.get(node.getCampaign());
		if (view == null)
		{
			return;
		}
		Log.logger.debug(Scene3DView.stringTable[3]);
		view.updateNode(node, kind, b, update, cameraMode);
	}

	/**
	 * Resets each view first. When handles are updated, it then hides all five cursor Switches and
	 * clears their user data. The cast relies on child 0 being the Switch added by the
	 * constructor.
	 */
	public void resetHighlights(final boolean unhighlightItems, final boolean updateHandles, final boolean updateFacets)
	{
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView view = entry.getValue();
			view.resetHighlights(unhighlightItems, updateHandles, updateFacets);
		}
		// hide the cursor shapes
		if (updateHandles)
		{
			if (this.hoverTransform.numChildren() > 0)
			{
				Switch shape;
				if ((shape = (Switch) this.hoverTransform.getChild(0)) != null)
				{
					shape.setWhichChild(1);
					shape.setUserData(null);
				}
			}
			if (this.selectionTransform.numChildren() > 0)
			{
				Switch shape;
				if ((shape = (Switch) this.selectionTransform.getChild(0)) != null)
				{
					shape.setWhichChild(1);
					shape.setUserData(null);
				}
			}
			if (this.hoverSelectionTransform.numChildren() > 0)
			{
				Switch shape;
				if ((shape = (Switch) this.hoverSelectionTransform.getChild(0)) != null)
				{
					shape.setWhichChild(1);
					shape.setUserData(null);
				}
			}
			if (this.pickedTransform.numChildren() > 0)
			{
				Switch shape;
				if ((shape = (Switch) this.pickedTransform.getChild(0)) != null)
				{
					shape.setWhichChild(1);
					shape.setUserData(null);
				}
			}
			if (this.lastPickTransform.numChildren() > 0)
			{
				Switch shape;
				if ((shape = (Switch) this.lastPickTransform.getChild(0)) != null)
				{
					shape.setWhichChild(1);
					shape.setUserData(null);
				}
			}
		}
	}

	/**
	 * Holds the map's lock while the bounds, including the clip bounds, are computed and the view
	 * is fitted.
	 */
	public void fitToBounds()
	{
		if (!isEnabled())
		{
			return;
		}
		synchronized (this.itemViews)
		{
			final BoundingBox2 bounds = this.computeBounds(false, true);
			if (BoundingBox2.isValid(bounds))
			{
				this.getContext().fitView(bounds, null, true);
			}
		}
	}

	public void setSelectedNodes(@NotNull final Set<Node7> nodes, final Projector projector, final boolean b)
	{
		final NodeView view = this.itemViews.get(projector);
		if (view == null)
		{
			return;
		}
		view.setSelection(nodes, b);
	}

	/**
	 * Finds the view through the node's campaign; a node whose campaign has no view is not
	 * selected.
	 */
	public boolean isNodeSelected(@NotNull final Node7 node)
	{
		final NodeView view = this.itemViews.get(node.getCampaign());
		if (view == null)
		{
			return false;
		}
		return view.isSelected(node);
	}

	/**
	 * Returns null for a projector with no view; otherwise only the selection members that are
	 * LegacyOwner instances, as a new set.
	 */
	@Deprecated
	public Set<LegacyOwner> getItemSelection(final Projector projector)
	{
		final NodeView view = this.itemViews.get(projector);
		if (view == null)
		{
			return null;
		}
		return view.getSelection().stream().filter(LegacyOwner.class::isInstance).map(LegacyOwner.class::cast).collect(java.util.stream.Collectors.toSet());
	}

	/**
	 * Re-applies each view's own current camera mode, then refreshes the active source when there
	 * is one.
	 */
	public void applyItemChanges()
	{
		if (!isEnabled())
		{
			return;
		}
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView nodeView = entry.getValue();
			final boolean anyLabelChanged = false;
			final CameraMode renderMode = nodeView.getCameraMode();
			nodeView.applyCameraMode(renderMode, anyLabelChanged, true);
		}
		if (this.getActiveProject() != null)
		{
			this.getActiveProject().refresh();
		}
	}

	/**
	 * The projector is not used; this queues a full refresh on the event thread, without fitting
	 * the view.
	 */
	public void scheduleRepaint(final Projector projector)
	{
		if (!isEnabled())
		{
			return;
		}
		SwingUtilities.invokeLater(() -> this.refreshAll(false));
	}

	/**
	 * A projector with no view, including null, applies the modes to every view.
	 */
	public void setItemData(final Projector projector, final List<RenderMode> modes)
	{
		final NodeView view = this.itemViews.get(projector);
		if (view != null)
		{
			view.setModes(modes);
			return;
		}
		// no view for this projector: apply to all views
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView otherView = entry.getValue();
			otherView.setModes(modes);
		}
	}

	public void setItemIndices(final List<Integer> indices)
	{
		if (!isEnabled())
		{
			return;
		}
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView nodeView = entry.getValue();
			nodeView.setIndices(indices);
		}
	}

	public synchronized void setItemVisible(final Projector projector, final boolean display)
	{
		final NodeView view = this.itemViews.get(projector);
		if (view == null)
		{
			return;
		}
		view.setVisible(display);
	}

	@Deprecated
	public TransformableGroup getItemPoint(final Item3 item, final Projector projector)
	{
		final NodeView view = this.itemViews.get(projector);
		return (view == null) ? null : view.findPoint(item);
	}

	/**
	 * Creates the overlay with no initial items on first use, then sets the given items.
	 */
	public void setOverlayItems(final List<Item3> denotables, final boolean flushOverlay)
	{
		if (this.overlay == null)
		{
			this.overlay = new OverlayManager(null, this.context, this.viewModel);
		}
		this.overlay.setItems(denotables, true);
		if (flushOverlay)
		{
			this.requestViewUpdate();
		}
	}

	/**
	 * A view update is requested when flushOverlay is true, even if there is no overlay.
	 */
	public void removeOverlayItems(final List<Item3> denotables, final boolean flushOverlay)
	{
		if (this.overlay != null)
		{
			this.overlay.removeItems(denotables, flushOverlay);
		}
		if (flushOverlay)
		{
			this.requestViewUpdate();
		}
	}

	public void refreshSelectionOverlay()
	{
		if (!isEnabled())
		{
			return;
		}
		if (this.overlay == null)
		{
			return;
		}
		this.overlay.refresh(true);
		this.requestViewUpdate();
	}

	/**
	 * Disposes of the previous overlay, then builds a new one around the converter's single item,
	 * or clears the overlay when the converter is null.
	 */
	public void setOverlayModel(final ConverterBase converter)
	{
		if (!isEnabled())
		{
			return;
		}
		if (this.overlay != null)
		{
			this.overlay.dispose();
		}
		this.overlay = ((converter != null) ? new OverlayManager(Arrays.asList(converter.getItem()), this.getContext(), this.viewModel) : null);
		this.viewModel.addObserver(this.modelObserver);
	}

	public void setViewIndex(final int viewIndex)
	{
		this.viewModel.setIndex(viewIndex);
		SwingUtilities.invokeLater(() -> this.refreshAll(false));
	}

	/**
	 * This and the next two schedulers do the same thing: they update labels on the event thread,
	 * leave the overlay alone and never fit the view.
	 */
	public void scheduleRedraw()
	{
		SwingUtilities.invokeLater(() -> this.refreshWithOptions(true, false, false));
	}

	public void scheduleRefresh()
	{
		SwingUtilities.invokeLater(() -> this.refreshWithOptions(true, false, false));
	}

	public void scheduleUpdate()
	{
		SwingUtilities.invokeLater(() -> this.refreshWithOptions(true, false, false));
	}

	/**
	 * Does nothing in manual panel mode. Otherwise it queues a full refresh (fitting the view when
	 * render is true) and refreshes the views' light state at once on the calling thread.
	 */
	public void onFrameChanged(final boolean render)
	{
		final PanelMode mode = this.getActiveProject().getPanelMode();
		if (mode == PanelMode.MANUAL)
		{
			return;
		}
		SwingUtilities.invokeLater(() -> this.refreshAll(render));
		this.refreshItemsLight();
	}

	public void refreshItemsLight()
	{
		if (!isEnabled())
		{
			return;
		}
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView nodeView = entry.getValue();
			nodeView.refreshLight();
		}
	}

	public void refreshAll(final boolean render)
	{
		this.refreshWithOptions(true, true, render);
	}

	/**
	 * When all is true and the camera is not locked, the visible bounds of every view, shifted by
	 * its position, are fitted; a successful fit then forces both the overlay and the labels to
	 * update, whatever the flags say. For example, refreshAll(true) with two valid view boxes fits
	 * and updates both. With a locked camera or no valid box, updateOverlay and updateLabel decide
	 * what is refreshed.
	 */
	public void refreshWithOptions(final boolean updateLabel, final boolean updateOverlay, final boolean all)
	{
		if (!isEnabled())
		{
			return;
		}
		boolean rescale = false;
		// fit the view to the contents when asked and the camera is free.
		if (all && !this.context.isCameraLocked())
		{
			final BoundingBox2 bounds = new BoundingBox2();
			for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
			{
				final NodeView view = entry.getValue();
				final BoundingBox2 itemBounds = view.getBounds(true);
				if (BoundingBox2.isValid(itemBounds))
				{
					bounds.union(itemBounds.translate(view.getPosition()));
				}
			}
			if (BoundingBox2.isValid(bounds))
			{
				this.getContext().fitView(bounds, null, false);
				rescale = true;
			}
		}
		if (rescale)
		{
			this.updateOverlay();
			this.updateLabels();
		}
		else
		{
			if (updateOverlay)
			{
				this.updateOverlay();
			}
			if (updateLabel)
			{
				this.updateLabels();
			}
		}
	}

	/**
	 * The refresh receives isEnabled(), which is always true past the guard.
	 */
	public void updateOverlay()
	{
		if (!isEnabled())
		{
			return;
		}
		if (this.hasOverlay())
		{
			this.overlay.refresh(this.isEnabled());
		}
	}

	public boolean hasOverlay()
	{
		return (this.overlay != null) ? true : false;
	}

	public boolean hasLabel()
	{
		return (this.labelManager != null) ? true : false;
	}

	/**
	 * Requires a non-null overlay, as set by setOverlayItems or setOverlayModel.
	 */
	public void setOverlayIndex(final int index)
	{
		this.overlay.setIndex(index);
	}

	public boolean setOverlayScale(final float scale)
	{ // false means not applied
		// Also false when there is no overlay.
		return this.hasOverlay() && this.overlay.setScale(scale);
	}

	public void setOverlayAlpha(final double alpha)
	{
		if (this.hasOverlay())
		{
			this.overlay.setAlpha(alpha);
		}
	}

	/**
	 * Updates the selection pair first; when a node is selected, the hover pair is hidden before
	 * being updated, so a hovered node can show it again. The last-pick highlight follows the
	 * document's bounds, or is hidden when there is no document.
	 */
	public void updateSelectionNodes(final Node7 selected, final Node7 hovered, final Document3 document)
	{
		SceneGraphFactory.update(selected, document, this.selectionTransform, this.pickedTransform, this.getActiveProject());
		if (selected != null)
		{
			SceneGraphFactory.hide(this.hoverTransform);
			SceneGraphFactory.hide(this.hoverSelectionTransform);
		}
		SceneGraphFactory.update(hovered, document, this.hoverTransform, this.hoverSelectionTransform, this.getActiveProject());
		if (document != null)
		{
			SceneGraphFactory.applyObject(document.getBounds(), document.getCampaign(), this.lastPickTransform, this.getActiveProject(), document);
			return;
		}
		SceneGraphFactory.hide(this.lastPickTransform);
	}

	/**
	 * Does nothing without a session. A selection-group target takes priority and skips the
	 * node-level highlight updates.
	 */
	public void refreshFromSelection()
	{
		final Session session = Session.getCurrent();
		if (session == null)
		{
			return;
		}
		final Configurable group;
		if ((group = session.getCurrentTarget()) instanceof SelectionGroup)
		{
			final SelectionGroup selection = (SelectionGroup) group;
			SceneGraphFactory.applyObject(selection.aggregate(), selection.getGroupCampaign(), this.lastPickTransform, this.getActiveProject(), selection);
			return;
		}
		this.updateSelectionNodes(session.getSelectedNode(), session.getHoveredNode(), session.getActiveDocument());
	}

	/**
	 * Only the selection-group part of refreshFromSelection; other targets leave the highlights as
	 * they are.
	 */
	private void refreshSessionBranch(final Session session)
	{
		final Configurable group;
		if ((group = session.getCurrentTarget()) instanceof SelectionGroup)
		{
			final SelectionGroup selection = (SelectionGroup) group;
			SceneGraphFactory.applyObject(selection.aggregate(), selection.getGroupCampaign(), this.lastPickTransform, this.getActiveProject(), selection);
		}
	}

	public void resetItemStates()
	{
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView nodeView = entry.getValue();
			nodeView.resetState();
		}
	}

	public boolean isEnabled()
	{
		return this.getContext().isActive();
	}

	/**
	 * Dispatches on the change kind of a node event. The three DRAWN_ON cases apply only when the
	 * active source shows the matching view type and is not in manual mode. Structure and shape
	 * changes update the node with CameraMode.NOP, deletions also refresh the active source, and
	 * kinds that are not listed are ignored.
	 */
	@Override
	public void onNodeEvent(final ContextHolder contextHolder)
	{
		if (!isEnabled())
		{
			return;
		}
		final Node7 node = contextHolder.getNode();
		if (node == null)
		{
			return;
		}
		switch (contextHolder.getChangeKind())
		{
			case DRAWN_ON_TOP_VIEW_MODIFIED:
			{
				if (this.getActiveProject().getViewType() != Measure2.TOP_VIEW)
				{
					return;
				}
				if (this.getActiveProject().getPanelMode() == PanelMode.MANUAL)
				{
					return; // do not update in manual mode.
				}
				final NodeView view = this.getItem(node.getCampaign());
				if (view == null)
				{
					return;
				}
				view.updateNode(node, null, false, true, null);
				break;
			}
			case DRAWN_ON_POV_MODIFIED:
			{
				if (this.getActiveProject().getViewType() != Measure2.POV)
				{
					return;
				}
				if (this.getActiveProject().getPanelMode() == PanelMode.MANUAL)
				{
					return; // do not update in manual mode.
				}
				final NodeView view = this.getItem(node.getCampaign());
				if (view == null)
				{
					return;
				}
				view.updateNode(node, null, false, true, null);
				break;
			}
			case DRAWN_ON_3D_MODIFIED:
			{
				if (this.getActiveProject().getViewType() != Measure2.VIEW3D)
				{
					return;
				}
				if (this.getActiveProject().getPanelMode() == PanelMode.MANUAL)
				{
					return; // do not update in manual mode.
				}
				final NodeView view = this.getItem(node.getCampaign());
				if (view == null)
				{
					return;
				}
				view.updateNode(node, null, false, true, null);
				break;
			}
			case SRC_LOCATOR_NAME_MODIFIED:
			case TRANSPARENCY_MODIFIED:
			{
				final NodeView view = this.getItem(node.getCampaign());
				if (view == null)
				{
					return;
				}
				// Differs from the DRAWN_ON cases only in its third argument, which is true here.
				view.updateNode(node, null, true, true, null);
				break;
			}
			case NAME_MODIFIED:
			case COMMENTS_MODIFIED:
			{
				final NodeView view = this.getItem(node.getCampaign());
				if (view == null)
				{
					return;
				}
				view.refreshNode(node);
				break;
			}
			case SELECTED_VERTEX_INDEX_MODIFIED:
			case APPEARANCE_MODIFIED:
			{
				final NodeView view = this.getItem(node.getCampaign());
				if (view == null)
				{
					return;
				}
				// Wraps the single node in a set; unlike SELECTION_CHANGED, the last argument here
				// is true.
				final Set<Node7> nodes = new HashSet<Node7>();
				nodes.add(node);
				view.updateNodes(nodes, true, true);
				break;
			}
			case STRUCTURE_MODIFIED:
			case RECALCULATE_SHAPE:
			case SPECIFIC_DATA_MODIFIED:
			{
				final NodeView view = this.itemViews.get(node.getCampaign());
				if (view == null)
				{
					return;
				}
				view.updateNode(node, null, false, true, CameraMode.NOP);
				break;
			}
			case ITEM_DELETED:
			{
				final NodeView view = this.getItem(node.getCampaign());
				if (view == null)
				{
					return;
				}
				view.removeNode(node, null, true);
				if (this.getActiveProject() == null)
				{
					return;
				}
				this.getActiveProject().refresh();
				break;
			}
			case DISPLAY_DISTANCE_THRESHOLD_MODIFIED:
			{
				// This kind is only logged; no view is changed.
				Log.logger.error(Scene3DView.stringTable[42]);
				return;
			}
			case DISPLAY_OVERLAY_NAME_MODIFIED:
			case DISPLAY_OVERLAY_COMMENTS_MODIFIED:
			case RECALCULATE_OVERLAY_SHAPE:
			{
				final NodeView view = this.getItem(node.getCampaign());
				if (view == null)
				{
					return;
				}
				view.refreshOverlay(node);
				break;
			}
			case MATRIX_MODIFIED:
			{
				final NodeView view = this.itemViews.get(node.getCampaign());
				if (view == null)
				{
					return;
				}
				view.updateNode(node, ChangeKind.MATRIX_MODIFIED, false, true, null);
				break;
			}
			default:
			{
				return;
			}
		}
	}

	/**
	 * Any exception in the dispatch is logged with stringTable[39] and not rethrown. Structure,
	 * group and reset kinds queue a full refresh on the event thread; item kinds act on the node's
	 * own view.
	 */
	@Override
	public void onViewEvent(final EventWrapper2 viewEvent)
	{
		try
		{
			if (!isEnabled() || viewEvent == null)
			{
				return;
			}
			switch (viewEvent.getChangeKind())
			{
				case STRUCTURE_MODIFIED:
				{
					final ElementBuilder element = viewEvent.getElement();
					if (element == null)
					{
						return;
					}
					if (this.itemViews.get(AppContext4.projectorOf(element)) == null)
					{
						return;
					}
					SwingUtilities.invokeLater(() -> this.refreshAll(false));
					break;
				}
				case MATRIX_MODIFIED:
				{
					final ElementBuilder element = viewEvent.getElement();
					if (element == null)
					{
						return;
					}
					final NodeView view = this.itemViews.get(AppContext4.projectorOf(element));
					if (view == null)
					{
						return;
					}
					// BEGIN starts a transform, MIDDLE updates it, END and ABORT finish and apply
					// it and then queue a refresh, and any other phase only applies the matrix.
					// After every phase, the cursor highlights and the active source are
					// refreshed.
					switch (viewEvent.getPhase())
					{
						case BEGIN:
						{
							if (this.getActiveProject() instanceof Measure2Holder)
							{
								Checks.begin();
							}
							view.beginTransform(element.getMatrix());
							break;
						}
						case MIDDLE:
						{
							view.updateTransform(element.getMatrix(), viewEvent);
							break;
						}
						case END:
						case ABORT:
						{
							view.endTransform(element.getMatrix());
							view.applyTransform(element.getMatrix());
							SwingUtilities.invokeLater(() -> this.refreshAll(false));
							break;
						}
						default:
						{
							view.applyTransform(element.getMatrix());
							break;
						}
					}
					this.refreshFromSelection();
					if (this.getActiveProject() == null)
					{
						return;
					}
					this.getActiveProject().refresh();
					break;
				}
				case ITEM_ADDED:
				case ITEM_REMOVED:
				{
					final Node7 node = viewEvent.getNode();
					if (node == null)
					{
						return;
					}
					if (this.getActiveProject().getPanelMode() == PanelMode.MANUAL)
					{
						return;
					}
					final NodeView view = this.getItem(node.getCampaign());
					if (view == null)
					{
						return;
					}
					// An added node is updated and returns at once; a removed node is taken out of
					// its view.
					if (viewEvent.getChangeKind() == ChangeKind.ITEM_ADDED)
					{
						view.updateNode(node, null, false, true, null);
						return;
					}
					if (viewEvent.getChangeKind() == ChangeKind.ITEM_REMOVED)
					{
						view.removeNode(node, null, true);
					}
					break;
				}
				case ITEM_MOVED:
				{
					final Node7 node = viewEvent.getNode();
					if (node == null)
					{
						return;
					}
					final NodeView view = this.getItem(node.getCampaign());
					if (view == null)
					{
						return;
					}
					view.updateNode(node, null, false, true, null);
					break;
				}
				case GROUP_ADDED:
				case GROUP_REMOVED:
				case GROUP_DRAWN_MODIFIED:
				case GROUPS_REMOVED:
				{
					if (this.getActiveProject().getPanelMode() == PanelMode.MANUAL)
					{
						return;
					}
					SwingUtilities.invokeLater(() -> this.refreshAll(false));
					break;
				}
				case GROUP_MODIFIED:
				{
					final ElementBuilder element = viewEvent.getElement();
					if (element == null)
					{
						return;
					}
					if (this.itemViews.get(AppContext4.projectorOf(element)) == null)
					{
						return;
					}
					SwingUtilities.invokeLater(() -> this.refreshAll(false));
					this.refreshFromSelection();
					if (this.getActiveProject() == null)
					{
						return;
					}
					this.getActiveProject().refresh();
					break;
				}
				case GROUPS_MODIFIED:
				{
					if (CollectionUtil.isEmpty(viewEvent.getDocuments()))
					{
						return;
					}
					SwingUtilities.invokeLater(() -> this.refreshAll(false));
					this.refreshFromSelection();
					if (this.getActiveProject() == null)
					{
						return;
					}
					this.getActiveProject().refresh();
					break;
				}
				case GROUP_COLOR_MODIFIED:
				{
					final List<Document3> documents = viewEvent.getDocuments();
					if (CollectionUtil.isEmpty(documents))
					{
						return;
					}
					final Set<Node7> nodes = new HashSet<Node7>();
					for (final Document3 document : documents)
					{
						document.forEachNode(node -> nodes.add(node));
					}
					if (CollectionUtil.isEmpty(nodes))
					{
						return;
					}
					// the campaign of the first node that has one
					Campaign campaign = null;
					// The HashSet's iteration order decides which node counts as first.
					for (final Node7 node : nodes)
					{
						if (campaign != null)
						{
							break;
						}
						campaign = node.getCampaign();
					}
					// When no node has a campaign, null is passed to projectorOf.
					final NodeView view = this.itemViews.get(AppContext4.projectorOf((Object) campaign));
					if (view == null)
					{
						return;
					}
					new NodeUpdateWorker(this, view, nodes).execute();
					break;
				}
				case STRUCTURE_RESET:
				{
					SwingUtilities.invokeLater(() -> this.refreshAll(false));
					break;
				}
				default:
				{
					return;
				}
			}
		}
		catch (Exception e)
		{
			Log.logger.error(Scene3DView.stringTable[39]);
			Log.logger.error(Log.stackTraceOf(e));
		}
	}

	/**
	 * Refreshes the content of the view that belongs to the event's projector; a null projector or
	 * a missing view does nothing.
	 */
	private void refreshItemChanges(final Projector item)
	{
		if (!this.isEnabled())
		{
			return;
		}
		if (item == null)
		{
			return;
		}
		final NodeView view = this.itemViews.get(item);
		if (view == null)
		{
			return;
		}
		view.refreshContent();
	}

	@Override
	public void onPreload(final ProjectEvent event)
	{
	}

	@Override
	public void onPostload(final ProjectEvent event)
	{
	}

	@Override
	public void onBeforeSave(final ProjectEvent event)
	{
	}

	@Override
	public void onAfterSave(final ProjectEvent event)
	{
	}

	@Override
	public void onOpen(final ProjectEvent event)
	{
	}

	@Override
	public void onClose(final ProjectEvent event)
	{
	}

	/**
	 * onNodeAdded, Edited, Renamed, Shown, Locked and Unlocked all refresh the content of the
	 * source's view this way; the other project callbacks have empty bodies.
	 */
	@Override
	public void onNodeAdded(final ProjectEvent event)
	{
		final Projector item = AppContext4.projectorOf(event.getSource());
		this.refreshItemChanges(item);
	}

	@Override
	public void onNodeRemoved(final ProjectEvent event)
	{
	}

	@Override
	public void onNodeMoved(final ProjectEvent event)
	{
	}

	@Override
	public void onNodeEdited(final ProjectEvent event)
	{
		final Projector item = AppContext4.projectorOf(event.getSource());
		this.refreshItemChanges(item);
	}

	@Override
	public void onNodeRenamed(final ProjectEvent event)
	{
		final Projector item = AppContext4.projectorOf(event.getSource());
		this.refreshItemChanges(item);
	}

	@Override
	public void onNodeHidden(final ProjectEvent event)
	{
	}

	@Override
	public void onNodeShown(final ProjectEvent event)
	{
		final Projector item = AppContext4.projectorOf(event.getSource());
		this.refreshItemChanges(item);
	}

	@Override
	public void onNodeLocked(final ProjectEvent event)
	{
		final Projector item = AppContext4.projectorOf(event.getSource());
		this.refreshItemChanges(item);
	}

	@Override
	public void onNodeUnlocked(final ProjectEvent event)
	{
		final Projector item = AppContext4.projectorOf(event.getSource());
		this.refreshItemChanges(item);
	}

	@Override
	public void onNodeSelected(final ProjectEvent event)
	{
	}

	@Override
	public void onNodeDeselected(final ProjectEvent event)
	{
	}

	@Override
	public void onNodeFocused(final ProjectEvent event)
	{
	}

	@Override
	public void onNodeBlurred(final ProjectEvent event)
	{
	}

	@Override
	public void onNodeHovered(final ProjectEvent event)
	{
	}

	@Override
	public void onPickStart(final UpdateEvent event)
	{
	}

	@Override
	public void onPickEnd(final UpdateEvent event)
	{
	}

	@Override
	public void onSelectionAdded(final AttributeEvent event)
	{
	}

	/**
	 * Invalidates the view of the event's projector, if that projector has one.
	 */
	@Override
	public void onItemReady(final ItemReadyEvent event)
	{
		if (event == null)
		{
			return;
		}
		final NodeView view = this.getItem(event.getProjector());
		if (view == null)
		{
			return;
		}
		view.invalidate();
	}

	@Override
	public void onSelectionRemoved(final AttributeEvent event)
	{
	}

	/**
	 * Reads the item list under key entry 6 and the labels flag under entry 5; the flags under
	 * entries 19 and 14 are read and their values discarded. setOverlayItems with true already
	 * requests a view update, so this path fires it twice.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onSelectionLoaded(final AttributeEvent event)
	{
		if (!isEnabled())
		{
			return;
		}
		final Settings3 hint = event.getSettings();
		final List<Item3> denotables = (hint != null) ? (List<Item3>) hint.get(Scene3DView.stringTable[6]) : null;
		if (denotables == null)
		{
			return;
		}
		final String firstKey = Scene3DView.stringTable[19];
		hint.getBoolean(firstKey, false);
		final String labelsKey = Scene3DView.stringTable[5];
		final boolean refreshLabels = hint.getBoolean(labelsKey, false);
		final String lastKey = Scene3DView.stringTable[14];
		hint.getBoolean(lastKey, false);
		if (refreshLabels)
		{
			this.updateLabels();
		}
		this.setOverlayItems(denotables, true);
		this.requestViewUpdate();
	}

	public void undoOverlay()
	{
		if (this.hasOverlay())
		{
			this.overlay.undo();
		}
	}

	/**
	 * Creates the label runner on first use, schedules a run and requests a view update. It is
	 * skipped in manual mode.
	 */
	private void updateLabels()
	{
		if (!isEnabled())
		{
			return;
		}
		final PanelMode mode = this.getActiveProject().getPanelMode();
		if (mode == PanelMode.MANUAL)
		{
			return;
		}
		if (this.labelManager == null)
		{
			this.labelManager = new JobRunner(this.getContext(), this.hoverModel);
		}
		this.labelManager.scheduleRun();
		this.requestViewUpdate();
	}

	/**
	 * Multi-selection refreshes the group highlight and the view highlights; SELECTION_CHANGED
	 * rebuilds the affected handles of each view; UNDEFINED and VIEW_CHANGED do nothing.
	 * HOVER_CHANGED, and any type not named in the switch, falls through to the single-node path
	 * after it.
	 */
	@Override
	public void onChangeEvent(final ChangeEvent4 event)
	{
		if (!this.isEnabled())
		{
			return;
		}
		final PanelMode mode = this.getActiveProject().getPanelMode();
		if (mode == PanelMode.MANUAL)
		{
			return;
		}
		// timing traces, off
		boolean traceTiming = false;
		ChangeType2 changeType;
		switch (changeType = event.getType())
		{
			case MULTI_SELECTION:
			case MULTI_SELECTION_LIGHT:
			{
				this.refreshSessionBranch(Session.getCurrent());
				for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
				{
					final NodeView nodeView = entry.getValue();
					if (nodeView == null)
					{
						continue;
					}
					nodeView.updateHighlights(event.getHoveredNodes(), event.getSelectedNodes());
				}
				if (this.getActiveProject() != null)
				{
					this.getActiveProject().refresh();
				}
				return;
			}
			case SELECTION_CHANGED:
			{
				if (traceTiming)
				{
					Log.trace(this.getActiveProject().getName() + Scene3DView.stringTable[2]);
				}
				PerfTimer totalTimer = new PerfTimer();
				PerfTimer groupingTimer = new PerfTimer();
				this.refreshFromSelection();
				// documents grouped by campaign
				Map<Campaign, List<Document3>> previousByCampaign = new HashMap<Campaign, List<Document3>>();
				Map<Campaign, List<Document3>> currentByCampaign = new HashMap<Campaign, List<Document3>>();
				// Documents are grouped by campaign only when this setting is on; otherwise both
				// maps stay empty and each view gets only the hovered and selected nodes.
				// Documents without a campaign are skipped.
				if (RenderSettings.groupDocuments)
				{
					List<Document3> previousDocuments = event.getRemovedDocuments();
					List<Document3> currentDocuments = event.getAddedDocuments();
					if (!CollectionUtil.isEmpty(previousDocuments))
					{
						for (Document3 document : previousDocuments)
						{
							Campaign campaign = document.getCampaign();
							if (campaign == null)
							{
								continue;
							}
							List<Document3> documents = previousByCampaign.get(campaign);
							if (documents == null)
							{
								documents = new ArrayList<Document3>();
								previousByCampaign.put(campaign, documents);
							}
							documents.add(document);
						}
					}
					if (!CollectionUtil.isEmpty(currentDocuments))
					{
						for (Document3 document : currentDocuments)
						{
							Campaign campaign = document.getCampaign();
							if (campaign == null)
							{
								continue;
							}
							List<Document3> documents = currentByCampaign.get(campaign);
							if (documents == null)
							{
								documents = new ArrayList<Document3>();
								currentByCampaign.put(campaign, documents);
							}
							documents.add(document);
						}
					}
				}
				if (traceTiming)
				{
					String name = this.getActiveProject().getName();
					long time = groupingTimer.elapsedMillis();
					Log.trace(name + Scene3DView.stringTable[21] + time + Scene3DView.stringTable[25]);
				}
				PerfTimer updateTimer = new PerfTimer();
				for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
				{
					final NodeView view = entry.getValue();
					if (view == null)
					{
						continue;
					}
					// Collects, for each view, the handles of its campaign's removed and added
					// documents plus every hovered and selected node. For example, a removed
					// document with handles h1 and h2, an added document with h3, and hovered h2
					// give the set {h1, h2, h3}, because duplicates collapse.
					final Set<Node7> set = new HashSet<Node7>();
					// Looked up by the view's key; the maps are keyed by campaign, and views are
					// stored under their campaign.
					List<Document3> previous = previousByCampaign.get(entry.getKey());
					if (!CollectionUtil.isEmpty(previous))
					{
						for (Document3 document : previous)
						{
							document.forEachHandle(node -> set.add(node));
						}
					}
					List<Node7> hoveredNodes = event.getHoveredNodes();
					if (!CollectionUtil.isEmpty(hoveredNodes))
					{
						for (Node7 node : hoveredNodes)
						{
							set.add(node);
						}
					}
					List<Document3> current = currentByCampaign.get(entry.getKey());
					if (!CollectionUtil.isEmpty(current))
					{
						for (Document3 document : current)
						{
							document.forEachHandle(node -> set.add(node));
						}
					}
					Set<Node7> selectedNodes = event.getSelectedNodes();
					if (!CollectionUtil.isEmpty(selectedNodes))
					{
						for (Node7 node : selectedNodes)
						{
							set.add(node);
						}
					}
					view.updateNodes(set, true, false);
				}
				if (traceTiming)
				{
					String name = this.getActiveProject().getName();
					long time = updateTimer.elapsedMillis();
					Log.trace(name + Scene3DView.stringTable[27] + time + Scene3DView.stringTable[28]);
				}
				if (traceTiming)
				{
					String name = this.getActiveProject().getName();
					long time = totalTimer.elapsedMillis();
					Log.trace(name + Scene3DView.stringTable[33] + time + Scene3DView.stringTable[28]);
				}
				if (this.getActiveProject() != null)
				{
					this.getActiveProject().refresh();
				}
				return;
			}
			case HOVER_CHANGED:
			{
				break;
			}
			case UNDEFINED:
			case VIEW_CHANGED:
			{
				return;
			}
		}
		// The single-node path: one-element hover and selection lists, each left empty when its
		// node is null.
		this.refreshFromSelection();
		final Node7 newHoverHandle = event.getHoveredNode();
		final Node7 newHandle = event.getSelectedNode();
		final List<Node7> hoverHandleList = new ArrayList<Node7>();
		if (newHoverHandle != null)
		{
			hoverHandleList.add(newHoverHandle);
		}
		final List<Node7> selectionHandleList = new ArrayList<Node7>();
		if (newHandle != null)
		{
			selectionHandleList.add(newHandle);
		}
		for (final Map.Entry<Projector, NodeView> entry : this.itemViews.entrySet())
		{
			final NodeView view = entry.getValue();
			if (view == null)
			{
				continue;
			}
			view.updateHighlights(hoverHandleList, selectionHandleList);
		}
	}

	/**
	 * Logs an error when the group is already a child, but still clears the camera group and adds
	 * the group again, so afterwards it is the only child.
	 */
	public synchronized void replaceGroup(@NotNull final SizeRange range)
	{
		final BranchGroup cameraGroup = this.getCameraGroup();
		final BranchGroup group = range.group;
		if (cameraGroup.indexOfChild(group) != -1)
		{
			String logMsg = group.getName();
			Log.logger.error(Scene3DView.stringTable[0] + logMsg);
		}
		cameraGroup.removeAllChildren();
		cameraGroup.addChild(group);
	}

	/**
	 * Requires labelManager, which exists only after updateLabels has run with the view enabled
	 * and not in manual mode.
	 */
	public String getItemLabel(final Projector projector)
	{
		return this.labelManager.describe(projector);
	}
}
