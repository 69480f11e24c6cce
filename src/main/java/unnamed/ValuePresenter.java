package unnamed;

import geom.DoublePoint3;

/**
 * What a point tool ({@link PointToolPanel}) has picked so far, for the property editor it works for: the
 * axis it sets, the picked point, and the point under the mouse while dragging.
 */
public class ValuePresenter {
    private AxisKind target;
    private DoublePoint3 point;
    private DoublePoint3 preview;

    /**
     * No point and no preview until something is picked.
     */
    public ValuePresenter(AxisKind target) {
        this.target = target;
    }

    /** Sets the axis the picked direction is for. */
    public void update(AxisKind axis) {
        this.target = axis;
    }

    /** Sets the picked point. */
    public void update(DoublePoint3 picked) {
        this.point = picked;
        // A new pick drops the old preview, so no drag point from before the pick remains.
        this.preview = null;
    }

    /** @see #update(AxisKind) */
    public void present(AxisKind axis) {
        // The same as update; both names do one thing.
        update(axis);
    }

    /** @see #update(DoublePoint3) */
    public void present(DoublePoint3 picked) {
        update(picked);
    }

    /** Sets the point under the mouse while a direction is dragged. */
    public void preview(DoublePoint3 current) {
        // The picked point is kept; only the preview changes.
        this.preview = current;
    }

    /** Forgets the picked and previewed points. */
    public void clear() {
        point = null;
        preview = null;
    }

    public AxisKind getTarget() {
        return target;
    }

    public DoublePoint3 getPoint() {
        return point;
    }

    public DoublePoint3 getPreview() {
        return preview;
    }
}
