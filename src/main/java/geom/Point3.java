package geom;

import java.awt.geom.Point2D;

/** A point of the screen or of an image, in float coordinates. */
public class Point3 extends Point2D.Float implements Coord {

    public Point3() {
    }

    public Point3(float x, float y) {
        super(x, y);
    }

    public Point3(Point2D p) {
        // Narrowed to float, which may round a double point.
        super((float) p.getX(), (float) p.getY());
    }

    public Point3(Point2 p) {
        super((float) p.x, (float) p.y);
    }

    /** Moves this point by the other's coordinates. */
    public void add(Point2D other) {
        // Each coordinate is narrowed to float first, then added in float.
        x += (float) other.getX();
        y += (float) other.getY();
    }
}
