package unnamed;

import geom.DoublePoint3;

/** A point picked in the 3D view, handed to a pick tool. */
public class PointInput implements ToolInput {
    /**
     * Both fields are fixed at construction. Either may be null, since nothing here checks them.
     */
    private final DoublePoint3 point;
    private final InputType type;

    public PointInput(DoublePoint3 point, InputType type) {
        this.point = point;
        this.type = type;
    }

    @Override
    public DoublePoint3 getPoint() {
        return point;
    }

    @Override
    public InputType getInputType() {
        return type;
    }
}
