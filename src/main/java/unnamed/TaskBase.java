package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import geom.Point3;

/**
 * A task of the schedule: its planned span, the baseline, earliest and latest starts that bound a move, its links
 * to predecessors and successors, the item groups it is assigned to and the issues found with it.
 */
public class TaskBase extends DataSection implements TimelineBar, TrackItem, ActionHandler {
    protected String title = "";
    protected boolean assignedFlag;
    protected int indent;
    protected boolean highlighted;
    protected boolean active = true;
    protected boolean moved;
    protected Calendar baseStart;
    protected Calendar baseEnd;
    protected Calendar earliest;
    protected Calendar latest;
    protected Calendar dueDate;
    protected Calendar completionDate;
    protected long durationMs;
    protected List<TaskBase> predecessors = new ArrayList<>();
    protected List<TaskBase> successors = new ArrayList<>();
    protected final List<ItemGroup3> groups = new ArrayList<>();
    private final GroupedLog issues = new GroupedLog();
    private ChoiceSource controller;

    public TaskBase() {
        this.type = NodeType.ACTIVITY;
    }

    public TaskBase(String[] options, String type, ArrayList<String> coords, String startLabel, String endLabel,
            String wd, Calendar st, Calendar en, Calendar baseStart, Calendar baseEnd, Calendar earliest,
            Calendar latest, String points, String status) {
        // The first option is the name. A null or empty options array gives an empty name.
        super(options, options != null && options.length > 0 ? options[0] : "", coords, startLabel, endLabel, wd, st,
                en, baseStart, baseEnd, earliest, latest, points, status);
        // getName returns this title, copied from the name the superclass constructor set.
        this.title = this.name;
        this.type = parseType(type);
        this.start = st;
        this.end = en;
        this.baseStart = baseStart;
        this.baseEnd = baseEnd;
        this.earliest = earliest;
        this.latest = latest;
        // durationMs is a snapshot taken here. setDuration updates it, but other changes to start
        // or end do not.
        this.durationMs = getDuration();
    }

    /**
     * Matches a NodeType name, ignoring case and surrounding blanks. Null or unknown text falls
     * back to ACTIVITY.
     */
    private static NodeType parseType(String type) {
        if (type != null) {
            for (NodeType t : NodeType.values()) {
                if (t.name().equalsIgnoreCase(type.trim())) {
                    return t;
                }
            }
        }
        return NodeType.ACTIVITY;
    }

    public ChoiceSource getController() {
        return controller;
    }

    public void setController(ChoiceSource controller) {
        this.controller = controller;
    }

    /** The row metrics this task is laid out with. */
    public Counters getLayout() {
        return getCounters();
    }

    /** The issues found with this task. */
    public GroupedLog getFormatter() {
        return issues;
    }

    public boolean isFlagged() {
        return !issues.isEmpty();
    }

    /** The colour of the task's bar: orange with issues, red when highlighted, else grey. */
    public Color getFillColor() {
        return isFlagged() ? Color.ORANGE : highlighted ? Color.RED : Color.GRAY;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /** Whether the task is done: it has a completion date. */
    public boolean isFinished() {
        return completionDate != null;
    }

    /** How far the task is, 0-100: 100 once finished, else the share of its span that lies before now. */
    public int getProgress() {
        if (isFinished()) {
            return 100;
        }
        // A missing span, or an end not after the start, gives 0. This avoids dividing by a zero
        // or negative length.
        if (start == null || end == null || end.getTimeInMillis() <= start.getTimeInMillis()) {
            return 0;
        }
        // A 10-day span started 4 days ago gives 0.4, so 40. Times before the start or after the
        // end clamp to 0 or 100.
        double done = (double) (System.currentTimeMillis() - start.getTimeInMillis())
                / (end.getTimeInMillis() - start.getTimeInMillis());
        return (int) Math.round(100 * Math.max(0, Math.min(1, done)));
    }

    public List<TaskBase> getPredecessors() {
        return predecessors;
    }

    public List<TaskBase> getSuccessors() {
        return successors;
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }

    public Calendar getStartTime() {
        return start;
    }

    public Calendar getEndTime() {
        return end;
    }

    /** The earliest start a move may give the task (its start when none is set). */
    public Calendar getMinStart() {
        return earliest != null ? earliest : start;
    }

    /** The latest start a move may give the task (its start when none is set). */
    public Calendar getMaxStart() {
        return latest != null ? latest : start;
    }

    public Calendar getMinEnd() {
        // This is the end a move to the earliest start would give: that start plus the task's
        // duration.
        return shifted(getMinStart());
    }

    public Calendar getMaxEnd() {
        return shifted(getMaxStart());
    }

    private Calendar shifted(Calendar from) {
        if (from == null) {
            return null;
        }
        // The bound is cloned, so the result keeps its zone and the bound itself is not changed.
        Calendar c = (Calendar) from.clone();
        c.setTimeInMillis(from.getTimeInMillis() + getDuration());
        return c;
    }

    /** The planned (baseline) start that a reset restores. */
    public Calendar getOriginalStart() {
        return baseStart != null ? baseStart : start;
    }

    /**
     * Falls back to the current end when no baseline end is set.
     */
    public Calendar getOriginalEnd() {
        return baseEnd != null ? baseEnd : end;
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    /** Sets the task's length: its end follows its start by {@code millis}. */
    public void setDuration(long millis) {
        // The end calendar is changed in place, so every holder of that object sees the new end.
        // Without both start and end, only the stored duration changes.
        this.durationMs = millis;
        if (start != null && end != null) {
            end.setTimeInMillis(start.getTimeInMillis() + millis);
        }
    }

    public double getSpanLength() {
        return getDuration();
    }

    public int getTop() {
        return top;
    }

    public boolean hasSchedule() {
        return start != null && end != null;
    }

    /** The item groups this task is assigned to. */
    public Stream<ItemGroup3> getEntries() {
        return groups.stream();
    }

    @Override
    public TaskBar getTimeline() {
        // A task is its own timeline bar, and its segments are its children.
        return this;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getStatusText() {
        return hasAssignments() ? "assigned" : "unassigned";
    }

    @Override
    public boolean hasAssignments() {
        // This also refreshes assignedFlag, so the field is only current after a call here.
        assignedFlag = !groups.isEmpty();
        return assignedFlag;
    }

    @Override
    public boolean hasAssignmentFor(Node7 node) {
        for (ItemGroup3 g : groups) {
            // Groups are matched by identity, not by equals.
            if (g.getSource() == node) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean accept(Node7 node) {
        return hasAssignmentFor(node);
    }

    @Override
    public List<?> getAssignments() {
        return groups;
    }

    @Override
    public void attach(ItemGroup3 group) {
        // A group is attached at most once.
        if (!groups.contains(group)) {
            groups.add(group);
        }
    }

    @Override
    public void detach(ItemGroup3 group) {
        groups.remove(group);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean setIndent(int y) {
        // Returns true only when the indent differs from the one before.
        boolean changed = indent != y;
        indent = y;
        return changed;
    }

    /** Paints the task's bar on its row; true when point (the mouse) lies on it. */
    @Override
    public boolean draw(boolean execute, Point3 point, Graphics2D g, Calendar viewStart, Schedule schedule,
            SessionState state, int width) {
        if (start == null || end == null || schedule == null || viewStart == null) {
            return false;
        }
        Counters c = getLayout();
        // Both ends are mapped over the width to the right of c.startX, then shifted past it.
        int x0 = c.startX + (int) Schedule.toX(start, viewStart, schedule.frequency, width - c.startX);
        int x1 = c.startX + (int) Schedule.toX(end, viewStart, schedule.frequency, width - c.startX);
        int y = top;
        // The bar is inset 2 pixels top and bottom and is at least 1 pixel high. It is also at
        // least 1 pixel wide for a zero-length or reversed span.
        int h = Math.max(1, c.rowHeight - 4);
        if (execute && g != null) {
            g.setColor(getFillColor());
            g.fillRect(x0 + indent, y + 2, Math.max(1, x1 - x0), h);
        }
        // The hit test runs even when nothing is painted. It covers the full row height, not just
        // the inset bar.
        return point != null && point.x >= x0 + indent && point.x <= x1 + indent && point.y >= y && point.y <= y + c.rowHeight;
    }

    @Override
    public boolean drawIfVisible(boolean execute, Point3 point, Graphics2D g, Calendar viewStart, Schedule schedule,
            SessionState state, int width) {
        // A hidden task neither paints nor reports a hit.
        return visible && draw(execute, point, g, viewStart, schedule, state, width);
    }

    /** Paints this task's bar and its segments; the task under the mouse becomes the hovered item. */
    @Override
    public boolean paint(boolean isPaint, Point3 viewPort, Graphics2D g, Calendar viewTime, Schedule schedule,
            SessionState state, int pageWidth) {
        boolean hit = drawIfVisible(isPaint, viewPort, g, viewTime, schedule, state, pageWidth);
        // Only an ActivityItem becomes the hovered item. Any other task still returns its hit.
        if (hit && state != null && this instanceof ActivityItem item) {
            state.hoveredItem = item;
        }
        // The superclass paint runs even when this bar is hidden. The result is true if either
        // this bar or the superclass reports a hit.
        return super.paint(isPaint, viewPort, g, viewTime, schedule, state, pageWidth) || hit;
    }

    /** One line: name, start and end in milliseconds. */
    public String serialize() {
        // Fields are tab-separated, and a missing start or end leaves its field empty. The title
        // must not contain tabs or newlines, or the fields and lines shift.
        return title + "\t" + (start != null ? start.getTimeInMillis() : "") + "\t"
                + (end != null ? end.getTimeInMillis() : "") + "\n";
    }

    @Override
    public boolean writeTo(DataOutputStream os) {
        try {
            // writeBytes writes only the low eight bits of each char.
            os.writeBytes(serialize());
            return true;
        } catch (IOException e) {
            // A failed write is logged and returns false; it is not thrown.
            Log.logger.error(Log.stackTrace(e));
            return false;
        }
    }

    @Override
    public String getKind() {
        // The ROOT locale keeps lower-casing independent of the default locale (for example, the
        // Turkish dotless i).
        return type.name().toLowerCase(Locale.ROOT);
    }

    /** This task's row, with a row for each segment below it. */
    @Override
    public SceneNode buildNode(boolean toplevel) {
        SceneNode node = new SceneNode();
        node.setOwner(new NodeData(this));
        for (DataSection page : children) {
            // Only children that are timeline bars get rows; other segments are left out.
            if (page instanceof TimelineBar bar) {
                node.addChild(bar.buildNode(false));
            }
        }
        return node;
    }

    @Override
    public SceneNode serialize(boolean toplevel) {
        return buildNode(toplevel);
    }

    /** The task's menu: move forward or back, reset, reveal, its items, assignment (the app's playback menu). */
    @Override
    public List<MenuEntry> getMenuEntries(MenuContext context) {
        List<MenuEntry> entries = PlaybackMenuProvider.buildWindowEntries(context, App.getInstance());
        // A null menu from the provider becomes an empty list, so callers never get null.
        return entries != null ? entries : new ArrayList<>();
    }
}
