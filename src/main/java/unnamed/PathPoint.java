package unnamed;

import geom.DoublePoint3;

import java.util.Locale;

/**
 * A point of an {@link Animation} path (a route's station), a leaf row of the route tree: its id and name, the place the object reaches, its
 * rotation there (the heading, in degrees in the tables), the group it belongs to, how long the move to it takes
 * (milliseconds) and a comment. The route tables show and edit these.
 */
public class PathPoint implements TreeElement {

    private final int id;
    private String name;
    private final DoublePoint3 position;
    /** rotation about the vertical axis, in radians */
    private float rotation;
    private String group;
    private long duration;
    private String comment;

    public PathPoint(int id, String name, DoublePoint3 position, float rotation, String group, long duration,
            String comment) {
        this.id = id;
        // Null texts become empty, so tables and toString never show "null".
        this.name = name == null ? "" : name;
        // A null position gives a new DoublePoint3.
        this.position = position == null ? new DoublePoint3() : new DoublePoint3(position);
        this.rotation = rotation;
        this.group = group == null ? "" : group;
        this.duration = duration;
        this.comment = comment == null ? "" : comment;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** The place of the point; the tables edit its coordinates in place. */
    public DoublePoint3 getPosition() {
        // The stored point itself, so edits to it move this point.
        return position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /** The heading: the rotation in radians (the route viewer shows it in degrees). */
    public double getHeading() {
        // Widened from float with no unit change; still radians.
        return rotation;
    }

    public String getGroup() {
        return group;
    }

    public long getDuration() {
        return duration;
    }

    public String getNotes() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment == null ? "" : comment;
    }

    /** The text form an animation file holds: id, name, x y z, heading, group, duration, comment (tab-separated). */
    @Override
    public String toString() {
        // Locale.ROOT keeps a dot as decimal mark in every locale. The widened float prints all
        // its digits: 0.1f shows as 0.10000000149011612. A tab in the name or comment would shift
        // the fields.
        return String.format(Locale.ROOT, "%d\t%s\t%s %s %s\t%s\t%s\t%d\t%s", id, name, position.x, position.y,
                position.z, getHeading(), group, duration, comment);
    }
}
