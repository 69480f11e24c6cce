package unnamed;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import geom.Point3;

/**
 * A section of the schedule: a named row with a time span, tags and child sections (its segments), laid out
 * and painted row by row on the timeline. Projects and tasks are sections.
 */
public class DataSection extends TaskBar implements ActionHandler {
    protected String name = "";
    protected ArrayList<String> tags = new ArrayList<>();
    /** Top of this section's row, in pixels. */
    protected int top;
    protected boolean autoSave;
    protected Calendar start;
    protected Calendar end;
    protected NodeType type = NodeType.BUSINESS;
    protected String[] options = new String[0];
    protected String content = "";
    protected String sourceUrl = "";
    protected String textContent = "";
    protected String keywords = "";
    protected String description = "";
    protected final ArrayList<Actor> shapes = new ArrayList<>();
    private Counters counters = new Counters(null);

    public DataSection() {
    }

    public DataSection(String[] options, String name, ArrayList<String> tags, String content, String sourceUrl,
            String textContent, Calendar created, Calendar lastModified, Calendar lastAccess, Calendar expires,
            Calendar publishedTime, Calendar modifiedTime, String keywords, String description) {
        // Null options become an empty array, and null tags keep the default empty list. The other
        // strings are stored as given, null included.
        this.options = options != null ? options : new String[0];
        this.name = name;
        if (tags != null) {
            // The caller's list is kept itself, so later changes to it show here.
            this.tags = tags;
        }
        this.content = content;
        this.sourceUrl = sourceUrl;
        this.textContent = textContent;
        // Only created and lastModified are kept, as the start and end of the span. The other
        // dates are dropped.
        this.start = created;
        this.end = lastModified;
        this.keywords = keywords;
        this.description = description;
    }

    public NodeType getType() {
        return type;
    }

    public Counters getCounters() {
        return counters;
    }

    public void setCounters(Counters counters) {
        this.counters = counters;
    }

    public Calendar getStartDate() {
        return start;
    }

    public Calendar getEndDate() {
        return end;
    }

    /** Length of the span in milliseconds (0 without both ends). */
    public long getDuration() {
        // For example, start 1000 and end 4000 give 3000. An end before the start gives a negative
        // length.
        return start != null && end != null ? end.getTimeInMillis() - start.getTimeInMillis() : 0L;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * This and getSubSections return the same list.
     */
    public ArrayList<DataSection> getChildren() {
        return children;
    }

    public ArrayList<DataSection> getSubSections() {
        return children;
    }

    public ArrayList<Actor> getShapes() {
        return shapes;
    }

    public Object getProperty(String key, String... args) {
        return Cache.lookup(key, this);
    }

    public String getKind() {
        return getClass().getSimpleName();
    }

    /** Places this row at top and its child rows below it; true when the layout changed. */
    public boolean layout(int top) {
        this.top = top;
        // Each child is placed one lineDistance below the previous one, whatever rows it holds
        // itself. For example, top 100, lineHeight 20 and lineDistance 25 put the children at 120,
        // 145 and 170.
        int next = top + counters.lineHeight;
        for (DataSection page : children) {
            page.layout(next);
            next += counters.lineDistance;
        }
        // It reports a change in every case.
        return true;
    }

    /** Paints the child rows; true when one of them is under the mouse. */
    public boolean paint(boolean isPaint, Point3 viewPort, Graphics2D g, Calendar viewTime, Schedule schedule,
            SessionState state, int pageWidth) {
        boolean hit = false;
        for (DataSection page : children) {
            // |= rather than || so every child is still painted after a hit.
            hit |= page.paint(isPaint, viewPort, g, viewTime, schedule, state, pageWidth);
        }
        return hit;
    }

    public boolean paintBackground(boolean isPaint, Point3 viewPort, Graphics2D g, Calendar viewTime,
            Schedule schedule, SessionState state, int pageWidth) {
        boolean hit = false;
        // Same as paint: every child is visited.
        for (DataSection page : children) {
            hit |= page.paintBackground(isPaint, viewPort, g, viewTime, schedule, state, pageWidth);
        }
        return hit;
    }

    /** Gathers the project records of this subtree into records and every section by name into byName. */
    public void collectRecords(List<ProjectRecord> records, TreeMap<String, DataSection> byName, boolean trace) {
        if (this instanceof ProjectRecord record) {
            records.add(record);
        }
        // Sections without a name are not indexed. With duplicate names, the later section in
        // pre-order replaces the earlier one.
        if (name != null) {
            byName.put(name, this);
        }
        if (trace) {
            Log.logger.debug(getKind() + " " + name);
        }
        for (DataSection page : children) {
            page.collectRecords(records, byName, trace);
        }
    }

    @Override
    public String toString() {
        // This is null when the name is null.
        return name;
    }
}
