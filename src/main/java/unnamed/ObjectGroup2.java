package unnamed;

import java.util.List;

/** A group of timeline bars of a project: one of the layers that an item can be assigned to. */
public class ObjectGroup2 extends TaskBase {

    public ObjectGroup2() {
    }

    /** The layer of a project row: its name, its visibility and the same bars (segments). */
    public ObjectGroup2(ProjectRecord record) {
        this.title = record.name;
        this.name = record.name;
        this.active = record.isVisible();
        // The record's list itself is kept, not a copy, so both see the same bars.
        this.children = record.children;
    }

    /** The group's bars. */
    public List<DataSection> getBars() {
        return getSegments();
    }
}
