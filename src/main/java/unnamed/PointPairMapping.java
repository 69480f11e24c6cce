/*
 * Builds a pair of point-and-direction rays (A and B) from two screen positions through an
 * AppearanceFactory, or from two click events. Positions are truncated to int pixels. For an
 * orthographic projection both rays share the view direction and start at the picked points;
 * otherwise each ray gets its own per-pixel direction from a shared default point. Options and
 * matrices can then be applied to all four members, and getProjectedA/B pass each complete ray to
 * Distances.project.
 */
package unnamed;

import annotations.Contract;
import annotations.NotNull;
import annotations.Nullable;

import geom.ClickEvent;
import geom.Coordinate;
import geom.Direction3;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;
import geom.Point2;

public class PointPairMapping {

    public DoublePoint3 pointA = null;
    public DoublePoint3 pointB = null;
    public DoubleVector3 lineA = null;
    public DoubleVector3 lineB = null;

    /**
     * With a null factory no setup runs, and all four members stay null.
     */
    public PointPairMapping(@Nullable AppearanceFactory bf, Point2 h1, Point2 h2, Options2 ot) {

        if(bf==null) return;

        setup(bf,h1,h2,ot);

    }
    private void setup(AppearanceFactory bf, Point2 h1, Point2 h2, Options2 ot) {

        String[] names = CaptureSource.getNames();

        switch(bf.getProjection()) {

            case ORTHOGRAPHIC:

                DoubleVector3 vz = new DoubleVector3();
                DoubleVector3 vx = new DoubleVector3();

                // Fills vz with the view direction, and that one vector becomes the direction of
                // both rays, so lineB is the same object as lineA.
                bf.computeProjection(vz,new DoublePoint3(),vx,null);

                lineA = vz;
                lineB = lineA;

                // The A members come from h2 and the B members from h1. Pixel coordinates are cast
                // to int, which truncates toward zero, so 12.7 becomes pixel 12. Without h1,
                // pointB stays null here.
                if(h1!=null) pointB = bf.pointAt((int) h1.x, (int) h1.y);
                pointA = bf.pointAt((int) h2.x, (int) h2.y);

                //without capture names the perspective setup runs as well
                if(names!=null) break;

            default:

                if(h1!=null) lineB = bf.vectorAt((int) h1.x, (int) h1.y, null);
                lineA = bf.vectorAt((int) h2.x, (int) h2.y, null);

                // Both rays start at the same default point object, so pointA and pointB alias
                // until they are replaced.
                pointA = pointB = bf.defaultPoint(null);

        }

        // Options are applied only when present and enabled, after the ray members have been
        // chosen.
        if(ot!=null && ot.isEnabled()) {

            pointA = Options2.apply(pointA, ot);
            pointB = Options2.apply(pointB, ot);
            lineA = Options2.apply(lineA, ot);
            lineB = Options2.apply(lineB, ot);
        }

    }

    /**
     * Takes only the point of the first event and the line of the second, leaving both B members
     * null.
     */
    public PointPairMapping(@NotNull ClickEvent h1, @NotNull ClickEvent h2) {

        pointA = h1.getPoint();
        lineA = h2.getLine();
    }

    @Contract
    public PointPairMapping copyTransformed(@Nullable Campaign ct) {

        // The A pair goes through the constructor and the B pair is assigned afterwards, each
        // passed through Options2.apply with the same campaign.
        PointPairMapping ret = new PointPairMapping(Options2.apply(pointA,ct), Options2.apply(lineA,ct));

        ret.pointB = Options2.apply(pointB,ct);
        ret.lineB = Options2.apply(lineB,ct);

        return ret;

    }

    /**
     * Transforms the members in place, and a null matrix leaves them unchanged.
     */
    public void applyTransform(@Nullable Matrix4 m) {

        if(m==null) {
            return;
        }

        if (pointA != null) m.transform(pointA);
        if (pointB != null) m.transform(pointB);

        if (lineA != null) {

            m.transform(lineA);
            // Renormalizing after the transform keeps the direction at unit length even when the
            // matrix scales.
            lineA.normalize();
        }

        if (lineB != null) {

            m.transform(lineB);
            lineB.normalize();
        }

    }

    /**
     * Returns null unless both pointA and lineA are set.
     */
    public DoublePoint3 getProjectedA() {
        if (pointA == null || lineA == null) return null;
        return Distances.project((Coordinate) pointA, (Direction3) lineA);
    }

    public DoublePoint3 getProjectedB() {
        if (pointB == null || lineB == null) return null;
        return Distances.project((Coordinate) pointB, (Direction3) lineB);
    }

}
