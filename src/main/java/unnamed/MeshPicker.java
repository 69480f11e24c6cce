package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * Casts a view's pick ray through a view point: where the ray meets the view's near and far clip distances and its
 * direction there, in a campaign's coordinates. A shape being drawn (a sphere dragged to its radius) measures the
 * mouse position against it. Made by the view's {@link AppearanceFactory} for a campaign.
 */
public class MeshPicker {

    private final AppearanceFactory view;

    private final Campaign campaign;

    public MeshPicker(AppearanceFactory view, Campaign campaign) {
        this.view = view;
        this.campaign = campaign;
    }

    /**
     * Fills the ray through the view point (x, y), moved by (dx, dy) pixels.
     *
     * @param frame         the campaign whose coordinates the results are in; null: the picker's campaign
     * @param near          the ray's point at the near clip distance
     * @param far           the ray's point at the far clip distance
     * @param nearDirection the ray's unit direction at the near point
     * @param farDirection  the ray's unit direction at the far point (a straight ray: the same)
     */
    public void pick(int x, int y, int dx, int dy, Campaign frame, DoublePoint3 near, DoublePoint3 far,
            DoubleVector3 nearDirection, DoubleVector3 farDirection) {
        // A null frame means the picker's campaign. If that is null too, the results stay in view
        // coordinates without conversion.
        Campaign target = frame != null ? frame : campaign;
        DoublePoint3 eye = view.getCameraPosition(null);
        DoubleVector3 direction = view.vectorAt(x + dx, y + dy, null);
        DoublePoint3 nearPoint = new DoublePoint3(eye);
        // The near point is eye + getOriginX() × direction. For example, eye (0,0,0), direction
        // (0,0,-1) and 0.1 give (0,0,-0.1).
        nearPoint.scaleAdd(view.getOriginX(), direction, eye);
        DoublePoint3 farPoint = new DoublePoint3(eye);
        // The far point is built the same way with getOriginY().
        farPoint.scaleAdd(view.getOriginY(), direction, eye);
        DoubleVector3 localDirection = target != null ? Projector.toLocal(direction, target) : direction;
        // The direction is normalized after the conversion, so it is of unit length whatever the
        // conversion does to its length.
        localDirection.normalize();
        // A null output is left unfilled.
        if (near != null)
            near.set(target != null ? Projector.toLocal(nearPoint, target) : nearPoint);
        if (far != null)
            far.set(target != null ? Projector.toLocal(farPoint, target) : farPoint);
        if (nearDirection != null)
            nearDirection.set(localDirection);
        // A straight ray has one direction at both ends.
        if (farDirection != null)
            farDirection.set(localDirection);
    }
}
