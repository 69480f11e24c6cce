package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A bar of the timeline that holds segments (its activities); a project row is one. */
public class TaskBar {
    /** The segments (child rows) of this bar. */
    protected ArrayList<DataSection> children = new ArrayList<>();
    protected boolean visible = true;

    public List<DataSection> getSegments() {
        // This is the live list, so changes made by a caller alter the bar's segments.
        return children;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Whether every segment accepts the node (is assigned to it). */
    public boolean accept(Node7 node) {
        for (DataSection segment : children) {
            if (!segment.accept(node)) {
                return false;
            }
        }
        // A bar with no segments accepts every node.
        return true;
    }
}
