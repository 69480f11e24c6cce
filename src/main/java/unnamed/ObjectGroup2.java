package unnamed;

import java.util.List;

/** A group of timeline bars of a project: one of the layers that an item can be assigned to. */
public class ObjectGroup2 extends TaskBase {

    /** The group's bars. */
    public List<DataSection> getBars() {
        return getSegments();
    }
}
