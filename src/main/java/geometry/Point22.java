package geometry;

import java.awt.geom.Point2D;

/** A point where the mouse was pressed on a table or timeline. */
public class Point22 extends Point2D.Double {

    /**
     * The coordinates are kept as the given doubles.
     */
    public Point22(double x, double y) {
        super(x, y);
    }
}
