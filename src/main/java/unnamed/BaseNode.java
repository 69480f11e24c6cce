package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import geom.Matrix42;
import geom.Point3;

/**
 * A row of the animation timeline: a named node with a start time and end time, its place in the tree of rows
 * (owner, parent items, child items, the rows before and after it in time), its transform, and the issues found
 * with its timing. Groups and animated nodes are rows.
 */
public abstract class BaseNode implements ActionHandler {

    /** The issues found with a row, by group; toText lists them. */
    public static class Issues extends GroupedLog {
        public void add(String group, String message) {
            add2(group, message);
        }

        public String toText(String prefix, boolean nested) {
            return format(prefix, nested);
        }
    }

    private static Tag2 currentTag;

    protected final BaseNode owner;
    protected String name = "";
    protected Calendar startDate = Calendar.getInstance();
    protected Calendar endDate = Calendar.getInstance();
    protected final Calendar scratchCalendar = Calendar.getInstance();
    protected Matrix42 matrix = new Matrix42();
    protected Matrix42 additionalTransform;
    protected final Issues issues = new Issues();
    protected final List<BaseNode> previous = new ArrayList<>();
    protected final List<BaseNode> next = new ArrayList<>();
    protected boolean visible = true;
    protected boolean enabled = true;
    protected boolean selectedOnly;
    protected int yPosition;
    private final Counters counters;
    private final List<BaseNode> children = new ArrayList<>();
    private final List<BaseNode> parentItems = new ArrayList<>();
    private BaseNode parentItem;

    protected BaseNode(BaseNode owner, Counters counters) {
        this.owner = owner;
        this.counters = counters != null ? counters : new Counters(null);
        matrix.setIdentity();
        endDate.setTimeInMillis(startDate.getTimeInMillis());
    }

    /** The trip (tag) the user is working on, if any. */
    public static Tag2 currentTag() {
        return currentTag;
    }

    public static void setCurrentTag(Tag2 tag) {
        currentTag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Counters getCounters() {
        return counters;
    }

    /** Depth of this row below the top row. */
    public int getDepth() {
        return owner == null ? 0 : owner.getDepth() + 1;
    }

    public BaseNode getOwnerItem() {
        return owner;
    }

    public Matrix42 getTransform() {
        return matrix;
    }

    /** The recording this row is timed against: the owner's. */
    public MediaSource getMediaSource() {
        return owner != null ? owner.getMediaSource() : null;
    }

    public Calendar startCalendar() {
        return startDate;
    }

    /** The time the row's offset counts from: the end of the row before it, else its own start. */
    public Calendar getBaseTime() {
        Calendar base = startDate;
        for (BaseNode p : previous) {
            Calendar end = p.getEndTime();
            if (end != null && end.after(base)) {
                base = end;
            }
        }
        return (Calendar) base.clone();
    }

    public Calendar getEndTime() {
        return endDate;
    }

    public Calendar getDate() {
        return startDate;
    }

    /** Length of the row in milliseconds. */
    public double getDuration() {
        return getEndTime().getTimeInMillis() - startCalendar().getTimeInMillis();
    }

    public String getTimingText() {
        return DateUtils.formatDateWith(startCalendar().getTime(), "yyyy-MM-dd HH:mm:ss") + " - "
                + DateUtils.formatDateWith(getEndTime().getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    public void applyStart(Calendar start) {
        if (start != null && start != startDate) {
            startDate.setTimeInMillis(start.getTimeInMillis());
        }
    }

    public void applyEnd(Calendar end) {
        if (end != null && end != endDate) {
            endDate.setTimeInMillis(end.getTimeInMillis());
        }
    }

    /** This row's transform in the world: the owner's, then its own extra transform. */
    public Matrix42 updateWorldTransform() {
        Matrix42 world = owner != null ? new Matrix42(owner.updateWorldTransform()) : new Matrix42();
        if (owner == null) {
            world.setIdentity();
        }
        if (additionalTransform != null) {
            world.mul(additionalTransform);
        }
        matrix = world;
        return world;
    }

    public void applyTail(Matrix42 world) {
        for (BaseNode c : children) {
            c.applyTail(world);
        }
    }

    public void addWarning(String message) {
        issues.add(getClass().getSimpleName(), message);
    }

    public Issues getFillStyle() {
        return issues;
    }

    public boolean isSelectedOnly() {
        return selectedOnly;
    }

    public boolean isEmpty() {
        return children.isEmpty();
    }

    public int getRowTop() {
        return yPosition;
    }

    public boolean setYPosition(int offset) {
        yPosition = offset;
        return true;
    }

    public List<? extends BaseNode> getChildren() {
        return children;
    }

    public List<BaseNode> getChildItems() {
        return children;
    }

    public List<BaseNode> getParentItems() {
        return parentItems;
    }

    public void setParentItem(BaseNode parent) {
        if (parentItem != null) {
            parentItems.remove(parentItem);
        }
        parentItem = parent;
        if (parent != null && !parentItems.contains(parent)) {
            parentItems.add(parent);
        }
    }

    public void addChild(BaseNode child) {
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    public void removeChild(BaseNode child) {
        children.remove(child);
    }

    /** Makes this row follow (in time) the given one. */
    public void attachTo(BaseNode before) {
        if (!previous.contains(before)) {
            previous.add(before);
        }
        if (!before.next.contains(this)) {
            before.next.add(this);
        }
    }

    /** Paints the row's label; true when the click point lies on it. */
    public boolean paintHeader(boolean isDragging, Point3 clickPoint, Graphics2D gfx, Calendar activeStart,
            TimelineScale timeLine, PaintState paintAction, int horizon) {
        int h = counters.rowHeight;
        int x = getDepth() * counters.indent;
        if (gfx != null) {
            gfx.setColor(visible ? Color.BLACK : Color.GRAY);
            gfx.drawString(String.valueOf(name), x, yPosition + h - 4);
        }
        boolean hit = clickPoint != null && clickPoint.y >= yPosition && clickPoint.y < yPosition + h
                && clickPoint.x < counters.startX;
        if (hit && paintAction != null) {
            paintAction.hovered = this;
        }
        return hit;
    }

    /** Paints the child rows' bars; true when one lies under the click point. */
    public boolean paintTimeline(boolean isDragging, Point3 clickPoint, Graphics2D gfx, Calendar activeStart,
            TimelineScale timeLine, PaintState paintAction, int horizon) {
        boolean hit = false;
        for (BaseNode c : children) {
            hit |= c.paintTimeline(isDragging, clickPoint, gfx, activeStart, timeLine, paintAction, horizon);
        }
        return hit;
    }

    /** Writes the row: name, start and end in milliseconds. */
    public void write(DataOutputStream outf, String version, boolean serialize, Path path) {
        try {
            outf.writeUTF(name == null ? "" : name);
            outf.writeLong(startCalendar().getTimeInMillis());
            outf.writeLong(getEndTime().getTimeInMillis());
        } catch (IOException e) {
            Log.logger.error(Log.stackTrace(e));
            throw new java.io.UncheckedIOException(e);
        }
    }

    public void writeLegacy(DataOutputStream outf, String version, boolean serialize, Path path) {
        write(outf, version, serialize, path);
    }

    /**
     * Reads what {@link #write} wrote.
     * @throws java.io.UncheckedIOException when the input cannot be read (the overrides declare no IOException)
     */
    public void read(DataInputStream inf, String version) {
        if (inf == null) {
            return;
        }
        try {
            name = inf.readUTF();
            startDate.setTimeInMillis(inf.readLong());
            endDate.setTimeInMillis(inf.readLong());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Writes the node as text; false when the node writes nothing (rows that export override it). */
    public boolean exportText(DataOutputStream outf) {
        return false;
    }

    /** The text of the node's info dialog. */
    public String describe() {
        return name;
    }

    /** The label of the node's kind. */
    public String getTypeLabel() {
        return getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return name;
    }
}
