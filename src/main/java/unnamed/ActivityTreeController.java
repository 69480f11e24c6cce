package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import geom.Point3;

/**
 * The session behind the timeline and its tabs: the project records with their tasks, the actors and item
 * groups of the scene, the animations, and the changes applied to them. It lays out and paints the records
 * row by row for the timeline panel and tells what lies under the mouse.
 */
public class ActivityTreeController {
    private final ChoiceContext choiceContext = new ChoiceContext();

    /** @return which of the session's windows has the focus */
    public ChoiceContext getChoiceContext() {
        return choiceContext;
    }

    /**
     * One array shared by every controller; the getters below all return this same array, and
     * setGuard replaces it for all of them.
     */
    private static Flags4[] guard;

    private final App app;
    private final List<ProjectRecord> records = new ArrayList<>();
    private final List<Actor> actors = new ArrayList<>();
    private final List<ItemGroup3> groups = new ArrayList<>();
    private final List<Animation> animations = new ArrayList<>();
    private final List<Runnable> history = new ArrayList<>();
    private final List<ActivityItem> selection = new ArrayList<>();
    private boolean showingAll;
    private Node7 activeDiagram;

    public ActivityTreeController() {
        this(null);
    }

    public ActivityTreeController(App app) {
        this.app = app;
    }

    public static Flags4[] getGuard() {
        return guard;
    }

    public static void setGuard(Flags4[] flags) {
        guard = flags;
    }

    public static Flags4[] getFlags() {
        return guard;
    }

    public static Flags4[] defaultFlags() {
        return guard;
    }

    public App getApp() {
        return app;
    }

    public List<ProjectRecord> getRecords() {
        return records;
    }

    /** The project rows of the timeline. */
    public List<ProjectRecord> getProjects() {
        return records;
    }

    public boolean isShowingAll() {
        return showingAll;
    }

    public void setShowingAll(boolean showingAll) {
        this.showingAll = showingAll;
    }

    public List<Actor> getSegments() {
        return actors;
    }

    public List<ItemGroup3> getGroups() {
        return groups;
    }

    public List<Animation> getAnimations() {
        return animations;
    }

    public Node7 getActiveDiagram() {
        return activeDiagram;
    }

    public void setActiveDiagram(Node7 diagram) {
        this.activeDiagram = diagram;
    }

    public List<ActivityItem> getSelection() {
        return selection;
    }

    /**
     * The old selection is always dropped first, so null leaves the selection empty. The items are
     * added into this controller's own list.
     */
    public void updateSelection(List<ActivityItem> items) {
        selection.clear();
        if (items != null) {
            selection.addAll(items);
        }
    }

    /** Marks the changed tasks' issues as outdated: they are checked again when painted. */
    public void updateItems(ArrayList<ActivityItem> items) {
        if (items != null) {
            for (ActivityItem item : items) {
                item.getFormatter().clear();
            }
        }
    }

    public void refreshItem(ItemGroup2 record) {
        if (record != null) {
            record.setDirty(true);
        }
    }

    /**
     * showingAll overrides each record's own visibility flag.
     */
    private boolean shown(ProjectRecord record) {
        return showingAll || record.isVisible();
    }

    /**
     * Gives the records and their rows the timeline panel's metrics (the grid's left edge, the header's top and
     * height, the height of a record's own row, of each of its rows, and the rows' label indent) and lays the shown
     * records out top-down below the header, as the panel's preferred height counts them.
     */
    public void applyDefaults(int gridLeft, int headerTop, int headerHeight, int itemHeight, int lineHeight,
            int labelOffset) {
        // Every record and every row gets this one Counters instance, so a change to it shows in
        // all of them.
        Counters metrics = new Counters(this);
        metrics.startX = gridLeft;
        metrics.lineHeight = itemHeight;
        metrics.lineDistance = lineHeight;
        metrics.rowHeight = lineHeight;
        metrics.indent = labelOffset;
        int top = headerTop + headerHeight;
        for (ProjectRecord record : records) {
            record.setCounters(metrics);
            for (DataSection row : record.getChildren()) {
                row.setCounters(metrics);
            }
            if (shown(record)) {
                record.layout(top);
                top += itemHeight + record.getChildren().size() * lineHeight;
            }
        }
    }

    /** Lays the shown records out top-down and paints their row backgrounds; true when the mouse is on a row. */
    public boolean paintTracks(boolean paint, Point3 mouse, Graphics2D g, Calendar start, Schedule schedule,
            SessionState state, int width) {
        // This layout uses the ModelDefaults metrics from the top margin, not the values
        // applyDefaults was given.
        int top = ModelDefaults.topMargin;
        boolean hit = false;
        // Reset before the loop so that a miss leaves no hovered track.
        if (state != null) {
            state.hoveredTrack = null;
        }
        for (ProjectRecord record : records) {
            if (!shown(record)) {
                continue;
            }
            record.layout(top);
            int height = ModelDefaults.itemHeight + record.getChildren().size() * ModelDefaults.lineHeight;
            // A record counts as hit when its own test says so or the mouse lies in its band [top,
            // top + height). The loop goes on after a hit so every record is painted, and a later
            // hit overwrites hoveredTrack.
            if (record.paintBackground(paint, mouse, g, start, schedule, state, width)
                    || (mouse != null && mouse.y >= top && mouse.y < top + height)) {
                hit = true;
                if (state != null) {
                    state.hoveredTrack = record;
                }
            }
            top += height;
        }
        return hit;
    }

    /** Paints the records and their tasks; true when the mouse is on one (then it is the hovered item). */
    public boolean paintItems(boolean paint, Point3 mouse, Graphics2D g, Calendar start, Schedule schedule,
            SessionState state, int width) {
        boolean hit = false;
        // Reset first; a record's paint sets the hovered item when the mouse is on it.
        if (state != null) {
            state.hoveredItem = null;
        }
        for (ProjectRecord record : records) {
            // Hidden records are neither painted nor tested. There is no early exit, so all shown
            // records paint.
            if (shown(record) && record.paint(paint, mouse, g, start, schedule, state, width)) {
                hit = true;
            }
        }
        return hit;
    }

    /** Draws a line from the end of each shown task to the start of each of its successors. */
    public boolean paintLinks(boolean paint, Point3 mouse, Graphics2D g, Calendar start, Schedule schedule,
            SessionState state, int width) {
        // Links are drawn only when painting with graphics, schedule and start. Links are never
        // hit-tested, so this method always returns false.
        if (!paint || g == null || schedule == null || start == null) {
            return false;
        }
        g.setColor(Color.DARK_GRAY);
        g.setStroke(new BasicStroke(1));
        for (ProjectRecord record : records) {
            if (!shown(record)) {
                continue;
            }
            for (DataSection page : record.getChildren()) {
                // Only task rows with an end date start a link, and successors without a start
                // date are skipped below.
                if (!(page instanceof TaskBase from) || from.getEnd() == null) {
                    continue;
                }
                int offset = from.getLayout().startX;
                // Dates map into the width right of the grid's left edge, and the result is
                // shifted by that edge.
                int x0 = offset + (int) Schedule.toX(from.getEnd(), start, schedule.frequency, width - offset);
                int y0 = from.getTop() + from.getLayout().rowHeight / 2;
                for (TaskBase to : from.getSuccessors()) {
                    if (to.getStart() == null) {
                        continue;
                    }
                    int x1 = offset + (int) Schedule.toX(to.getStart(), start, schedule.frequency, width - offset);
                    int y1 = to.getTop() + to.getLayout().rowHeight / 2;
                    // An elbow: across at the source row's middle height to the successor's start,
                    // then up or down to the successor row's middle.
                    g.drawLine(x0, y0, x1, y0);
                    g.drawLine(x1, y0, x1, y1);
                }
            }
        }
        return false;
    }

    /** Draws the "now" marker; true when the mouse is on it. */
    public boolean paintMarkers(boolean paint, Point3 mouse, Graphics2D g, Calendar start, Schedule schedule,
            SessionState state, int width) {
        if (schedule == null || start == null) {
            return false;
        }
        // The grid's left edge is read from a fresh Counters of this session.
        int offset = new Counters(this).startX;
        int x = offset + (int) Schedule.toX(Calendar.getInstance(), start, schedule.frequency, width - offset);
        if (paint && g != null) {
            g.setColor(Color.RED);
            // The marker runs to the clip height, or 10000 pixels when there is no clip.
            g.drawLine(x, ModelDefaults.topMargin, x, g.getClipBounds() != null ? g.getClipBounds().height : 10000);
        }
        // The hit test runs even when not painting: within 2 pixels either side of the marker.
        return mouse != null && Math.abs(mouse.x - x) <= 2;
    }

    /** The timeline nodes that animate with anim (in active groups only, if asked), and their groups if asked. */
    public List<Object> findUsages(Animation anim, boolean activeOnly, boolean withGroups) {
        List<Object> found = new ArrayList<>();
        for (ItemGroup3 group : groups) {
            if (activeOnly && !group.isActive()) {
                continue;
            }
            boolean used = false;
            for (BaseNode node : group.getNodes()) {
                // Matching is by identity, not equals.
                if (node instanceof SceneNode4 s && s.getAnimation() == (Object) anim) {
                    found.add(s);
                    used = true;
                }
            }
            // A group is added once, after all its matching nodes.
            if (used && withGroups) {
                found.add(group);
            }
        }
        return found;
    }

    /** A change that removes anim from the session. */
    public Runnable createEntry(Animation anim) {
        // The change holds anim; running it again when anim is already gone removes nothing.
        return () -> remove(anim);
    }

    /** Applies a change, and keeps it in the history if asked. */
    public void apply(Runnable change, boolean keep) {
        // The change runs before it is recorded, so one that throws is never kept.
        change.run();
        if (keep) {
            history.add(change);
        }
    }

    public List<Runnable> getHistory() {
        return history;
    }

    public void remove(Animation anim) {
        // Only the first equal occurrence is removed.
        animations.remove(anim);
    }
}
