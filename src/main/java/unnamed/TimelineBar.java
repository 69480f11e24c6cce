/*
 * Declares what a timeline row offers: its task bar, name, status text and kind, the item groups
 * it can be attached to and detached from, whether it is active and visible, painting itself into
 * a graphics context from a start date against a schedule, and writing itself to a data stream or
 * a scene node.
 */
package unnamed;

import java.awt.Graphics2D;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.List;

import geom.Point3;

/** A row of the timeline: a task bar with its assignments to item groups, painted against a schedule. */
public interface TimelineBar {

    TaskBar getTimeline();

    String getName();

    String getStatusText();

    String getKind();

    boolean hasAssignments();

    boolean hasAssignmentFor(Node7 node);

    List<?> getAssignments();

    void attach(ItemGroup3 group);

    void detach(ItemGroup3 group);

    boolean isActive();

    boolean isVisible();

    boolean setIndent(int y);

    boolean draw(boolean execute, Point3 point, Graphics2D g, Calendar start, Schedule schedule, SessionState state, int width);

    boolean drawIfVisible(boolean execute, Point3 point, Graphics2D g, Calendar start, Schedule schedule, SessionState state, int width);

    boolean writeTo(DataOutputStream os);

    SceneNode buildNode(boolean toplevel);

    SceneNode serialize(boolean toplevel);
}
