package unnamed;

import geom.DoubleVector2;
import geom.Point2;

import java.util.Optional;

/**
 * The state of a mouse drag that the navigation controls read: where the button went down (the pivot), the point the
 * mouse was at one step before and the point it is at now (the anchor, empty while no mouse is over the view).
 */
public class MouseDragState {
    /** The current mouse point; empty while the mouse is outside the view. */
    Optional<Point2> anchor = Optional.empty();
    /** The mouse point of the step before; null before the first move. */
    Point2 previousPoint;
    /** The point where the drag started; null while no button is down. */
    Point2 pivot;
    /** The point the view zooms towards: the current mouse point. */
    Optional<Point2> target = Optional.empty();

    /** A button went down at the point: the drag starts there. */
    void press(Point2 point) {
        // The drag state keeps its own copies, so later changes to the caller's point do not move
        // the pivot or the anchor.
        pivot = new Point2(point);
        previousPoint = new Point2(point);
        anchor = Optional.of(new Point2(point));
        // Target holds the same Optional as anchor. Both are only ever replaced, never changed in
        // place, so they stay equal until the next call.
        target = anchor;
    }

    /** The mouse moved to the point (dragged or not). */
    void moveTo(Point2 point) {
        // The previous point is the last anchor. On the first move after the mouse was outside the
        // view, the anchor is empty and the new point is used, so that step moves nothing.
        previousPoint = anchor.map(Point2::new).orElse(new Point2(point));
        anchor = Optional.of(new Point2(point));
        target = anchor;
    }

    /** The buttons went up: the drag ends, the mouse point stays known. */
    void release() {
        // Only the pivot is cleared. The anchor and the previous point stay, so the zoom target
        // still follows the mouse after the drag.
        pivot = null;
    }

    boolean isDragging() {
        return pivot != null;
    }

    /** The movement since the drag started (the motions apply it to the camera at the drag's start), or null while no drag runs. */
    DoubleVector2 getDelta() {
        if (pivot == null || !anchor.isPresent()) {
            return null;
        }
        // The delta is measured from the pivot, not from the previous point, because the motions
        // apply the whole offset to the camera as it was when the drag started.
        return Distances.difference(pivot, anchor.get());
    }

    /** The offset of the current point from where the drag started (zero while no drag runs). */
    Point2 relativeOffset() {
        if (pivot == null || !anchor.isPresent()) {
            return new Point2(0, 0);
        }
        // For example, pivot (10, 20) and anchor (15, 12) give (5, -8).
        return new Point2(anchor.get().x - pivot.x, anchor.get().y - pivot.y);
    }

    /** The point to zoom towards: the current mouse point, else the drag's start, else null. */
    Point2 getTarget() {
        // The pivot is non-null only while a button is down, so with no mouse point and no drag
        // this returns null.
        return target.orElse(pivot);
    }
}
