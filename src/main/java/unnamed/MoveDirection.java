package unnamed;

import geom.DoubleVector3;

/**
 * The directions the navigation keys move the view in. {@link #toVector()} is the direction in the camera's own frame
 * (x to the right, y up on the screen, the view looking down -z); {@link #toAxisVector()} is the world axis of the same
 * name (z up, as {@link Distances#upAxis()}, y to the front).
 */
public enum MoveDirection {
    /**
     * Each row gives the camera-frame x, y, z, then the world-axis x, y, z. For example, FRONT is
     * -z for the camera and +y in the world.
     */
    FRONT(0, 0, -1, 0, 1, 0),
    BACK(0, 0, 1, 0, -1, 0),
    LEFT(-1, 0, 0, -1, 0, 0),
    RIGHT(1, 0, 0, 1, 0, 0),
    UP(0, 1, 0, 0, 0, 1),
    DOWN(0, -1, 0, 0, 0, -1);

    private final double[] view;
    private final double[] axis;

    MoveDirection(double viewX, double viewY, double viewZ, double axisX, double axisY, double axisZ) {
        view = new double[] { viewX, viewY, viewZ };
        axis = new double[] { axisX, axisY, axisZ };
    }

    /** A new vector of this direction in the camera frame. */
    public DoubleVector3 toVector() {
        // The arrays are never handed out; each call builds a vector from them.
        return new DoubleVector3(view);
    }

    /** A new vector of this direction along the world axes. */
    public DoubleVector3 toAxisVector() {
        return new DoubleVector3(axis);
    }
}
