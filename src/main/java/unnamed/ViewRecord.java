/*
 * Holds a view's name and pose, either of which may be null, as a record of node type VIEW; copy()
 * goes through the copy constructor, which gives the copy its own Ray.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;
import geometry.Ray;

// A view section of the paged binary file: the name of a view and its pose.
public class ViewRecord extends Record3
{
    @Nullable
    private String name;
    @Nullable
    private Ray pose;

    public ViewRecord(@Nullable String name, @Nullable Ray pose)
    {
        super();
        this.name = name;
        this.pose = pose;
    }

    public ViewRecord(@NotNull ViewRecord other)
    {
        super(other);
        this.name = other.name;
        // A new Ray keeps changes to the copy's pose from reaching this record; a null pose stays
        // null.
        this.pose = other.pose == null ? null : new Ray(other.pose);
    }

    @Override
    public ViewRecord copy()
    {
        return new ViewRecord(this);
    }

    @NotNull
    @Override
    public NodeType2 getType()
    {
        return NodeType2.VIEW;
    }

    @Nullable
    public String getName()
    {
        return name;
    }

    @Nullable
    public Ray getPose()
    {
        return pose;
    }
}
