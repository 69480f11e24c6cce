package unnamed;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import geom.Matrix42;

/**
 * A group of animated rows (a track) of the timeline: its nodes, the record entries saved with it, the date
 * ranges it is restricted to, and whether the playback clock is running it.
 */
public class ItemGroup3 extends BaseNode implements TrackListener, Actor {
    private final Object source;
    private final List<Record5> records = new ArrayList<>();
    private final List<DateRange> ranges = new ArrayList<>();
    private boolean active;

    public ItemGroup3(Object source) {
        super(null, null);
        this.source = source;
    }

    /** Adds a row; a node then knows its track ({@link SceneNode4#getItem()}). */
    @Override
    public void addChild(BaseNode child) {
        super.addChild(child);
        // Only SceneNode4 rows learn their track; other children are kept without a back link.
        if (child instanceof SceneNode4 node) {
            node.setItem(this);
        }
    }

    @Override
    public void removeChild(BaseNode child) {
        super.removeChild(child);
        // The back link is cleared only while it still points here, so a node already moved to
        // another track keeps its new one.
        if (child instanceof SceneNode4 node && node.getItem() == this) {
            node.setItem(null);
        }
    }

    /** What the group was made from (a session, an archive...). */
    public Object getSource() {
        return source;
    }

    public Object getHandler() {
        return source;
    }

    public void a(SceneNode4 node) {
        addChild(node);
    }

    public void setNode(SceneNode4 node) {
        addChild(node);
    }

    public List<BaseNode> getNodes() {
        return getChildItems();
    }

    /** The timeline nodes of the track, as an actor's members. */
    @Override
    public List<PageItem> getMembers() {
        List<PageItem> members = new java.util.ArrayList<>();
        for (BaseNode node : getNodes()) {
            // Children other than SceneNode4 are left out of the members.
            if (node instanceof SceneNode4) {
                members.add((SceneNode4) node);
            }
        }
        return members;
    }

    public boolean isGrouped() {
        // Grouped means two or more children.
        return getChildren().size() > 1;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Brings the nodes to their start state (their times recomputed). */
    public void activate() {
        // The flag is set before the times are recomputed. Deactivating leaves the times as they
        // are.
        active = true;
        refresh();
    }

    public void deactivate() {
        active = false;
    }

    /** Recomputes the times of the group's nodes. */
    public void refresh() {
        for (BaseNode c : getChildren()) {
            if (c instanceof SceneNode4 node) {
                node.updateTimes();
            }
        }
    }

    public void refresh(Object cause, boolean all) {
        refresh();
    }

    /** The groups among forms that hold one of this group's nodes (this group included). */
    public List<ItemGroup3> findItems(List<ItemGroup3> forms) {
        List<ItemGroup3> found = new ArrayList<>();
        if (forms == null) {
            return found;
        }
        for (ItemGroup3 f : forms) {
            // This group is always included. Another group matches when it shares at least one
            // child object, and the cost is the product of both child counts.
            if (f == this || f.getChildren().stream().anyMatch(getChildren()::contains)) {
                found.add(f);
            }
        }
        return found;
    }

    public void addRange(DateRange range) {
        // A range equal to one already listed is ignored, so each range appears once.
        if (!ranges.contains(range)) {
            ranges.add(range);
        }
    }

    public void clearRange() {
        ranges.clear();
    }

    public Matrix42 getPositionMatrix() {
        return getTransform();
    }

    public int getCount() {
        return records.size();
    }

    public Record5 getItem() {
        // Returns the first record saved, or null when none was saved.
        return records.isEmpty() ? null : records.get(0);
    }

    public void save(Record5 record) {
        // A record already saved is not added again, so the first one saved stays first.
        if (!records.contains(record)) {
            records.add(record);
        }
    }

    /** Writes the group and its nodes to writer (when it is a data stream). */
    public void exportTo(Object writer, String version, String encoding, Object extra, boolean serialize, Object path) {
        // Any writer other than a DataOutputStream writes nothing. The group is written first,
        // then each child in order.
        if (writer instanceof DataOutputStream out) {
            write(out, version, serialize, null);
            for (BaseNode c : getChildren()) {
                c.write(out, version, serialize, null);
            }
        }
    }

    /** The item's menu: print preview, layers, editors, copy, export, remove, status (the app's playback menu). */
    @Override
    public List<MenuEntry> getMenuEntries(MenuContext context) {
        List<MenuEntry> entries = PlaybackMenuProvider.buildSelectionEntries(context, App.getInstance());
        // The result is never null: an empty list is used when the provider returns none.
        return entries != null ? entries : new ArrayList<>();
    }
}
