package geometry;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/** A point of a measured line, in double precision (the report writes each segment's end points as such). */
public class Progress extends Point3d
{
    private static final long serialVersionUID = 1L;

    public Progress()
    {
        // This is the origin.
        super();
    }

    public Progress(final Tuple3f point)
    {
        // Float components widen to double exactly.
        super(point);
    }

    public Progress(final Tuple3d point)
    {
        super(point);
    }
}
