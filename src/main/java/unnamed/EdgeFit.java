package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;

/**
 * The contact edge of a four-corner panel, as {@link ShapeBuilder#measureContactPair} compares two of them: the edge
 * along the x axis of the frame the panel was drawn on, {@code width} long, taken at its middle (first) and at its two
 * ends (second, third), once on the drawn frame (the corners) and once on the fitted frame (the centers), all in the
 * world of the campaign. The fitted panel's plane and a frame running along the fitted edge measure the other panel.
 */
public class EdgeFit {

    /** Both frames are given and the edge has a length. */
    public boolean found;
    /** The fitted edge has a direction and a normal, and the fitted panel is not turned edge-on to the drawn one. */
    public boolean valid;
    /** Normal of the fitted panel. */
    public DoubleVector3 normal;
    /** Direction of the fitted edge, from its second to its third point. */
    public DoubleVector3 direction;
    /** Plane of the fitted panel, through the middle of its edge. */
    public PlaneFit plane;
    /** Frame at the middle of the fitted edge, its x axis along the edge and its normal the panel's. */
    public Transform frame;
    public DoublePoint3 firstCorner;
    public DoublePoint3 secondCorner;
    public DoublePoint3 thirdCorner;
    public DoublePoint3 firstCenter;
    public DoublePoint3 secondCenter;
    public DoublePoint3 thirdCenter;

    public EdgeFit(Transform drawn, Transform fitted, double width, Campaign campaign) {
        // A missing frame or campaign, or a width that is zero, negative or NaN, leaves the fit
        // not found with every field null.
        if (drawn == null || fitted == null || campaign == null || !(width > 0.0)) {
            return;
        }
        Matrix4 toWorld = campaign.getMatrix(false);
        // Edge points sit at x = width/2, 0 and width on each frame; with width 2 the middle is at
        // x = 1.
        firstCorner = campaign.toGlobal(drawn.toWorldPoint(0.5 * width, 0.0, 0.0), false);
        secondCorner = campaign.toGlobal(drawn.toWorldPoint(0.0, 0.0, 0.0), false);
        thirdCorner = campaign.toGlobal(drawn.toWorldPoint(width, 0.0, 0.0), false);
        firstCenter = campaign.toGlobal(fitted.toWorldPoint(0.5 * width, 0.0, 0.0), false);
        secondCenter = campaign.toGlobal(fitted.toWorldPoint(0.0, 0.0, 0.0), false);
        thirdCenter = campaign.toGlobal(fitted.toWorldPoint(width, 0.0, 0.0), false);
        found = true;

        direction = Distances.difference(thirdCenter, secondCenter);
        normal = fitted.getNormalVector();
        toWorld.transform(normal);
        DoubleVector3 drawnNormal = drawn.getNormalVector();
        toWorld.transform(drawnNormal);
        if (direction.lengthSquared() < PlaneFit.TOLERANCE_TINY || normal.lengthSquared() < PlaneFit.TOLERANCE_TINY
                || drawnNormal.lengthSquared() < PlaneFit.TOLERANCE_TINY) {
            // A degenerate edge or normal leaves valid false and no plane or frame, though the
            // points are already set.
            return;
        }
        direction.normalize();
        normal.normalize();
        drawnNormal.normalize();
        // The cosine between the normals must exceed TOLERANCE_SMALL, so a fitted panel at right
        // angles to the drawn one is not valid. Its plane and frame are still built below.
        valid = Math.abs(Distances.dot(normal, drawnNormal)) > PlaneFit.TOLERANCE_SMALL;

        plane = new PlaneFit();
        plane.center = firstCenter;
        plane.axis = normal;
        // Built from the frame rather than fitted to points, so it has no residual.
        plane.residual = 0.0;
        plane.valid = true;
        frame = new Transform();
        frame.setOrigin(firstCenter);
        // The second axis, normal × direction, lies in the panel and runs across the edge.
        frame.setAxes(direction, Distances.cross(normal, direction), false, false);
    }
}
