/*
 * Maps between pixels of one view and world points in one of two modes. Body mode uses a Transform
 * with near and far clip values and a world extent equal to world units per pixel times pixel
 * count; track mode uses a ViewFrustum, taking pixel height from its spacing and world extent from
 * its box. A pixel goes first to a plane centered on the view, then through the transform or
 * track, then from the view's frame to world; projectToPixel runs the same path backwards. The
 * same state also serves picking across projectors, size estimates of bounding boxes and zoomed
 * copies.
 */
package unnamed;

import annotations.NotNull;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;
import geom.Point2;
import geom.Vector3;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jogamp.vecmath.Tuple3d;

public class ViewMapper
{
    // mode 0 maps through the transform, mode 1 through the track
    private int mode = 1, pixelWidth, pixelHeight;

    /**
     * Depth at which body mode places pixel points, along negative z.
     */
    public static final double SCALE = 10.0;

    private String label;

    private ViewFrustum track;
    private Transform transform;
    private double nearClip, farClip, worldWidth, worldHeight;

    private Options2 frame;

    private boolean flipped;

    public boolean isTrackMode()
    { return mode == 1; }

    public boolean isBodyMode()
    { return mode == 0; }

    public void setFlipped(final boolean flipped)
    { this.flipped = flipped; }

    public String getLabel()
    { return label != null ? label : ""; }

    /**
     * Picks the mode from the source's projection in initFromSource.
     */
    public ViewMapper(final @NotNull AppearanceFactory cam, final Options2 frame)
    { initFromSource(cam, frame); }

    public ViewMapper(final Options2 orient, final double near, final double far, final int width, final int height, final Transform trans, double w)
    { initFromBody(orient, near, far, width, height, trans, w); }

    public ViewMapper(final Options2 orient, final double near, final double far, final int width, final int height, final Matrix4 mat, double w)
    { initFromRay(orient, near, far, width, height, mat, w); }

    public ViewMapper(final Options2 orient, final double near, final double far, final int width, final ViewFrustum trk)
    { initFromTrack(orient, near, far, width, trk); }

    public boolean hasTarget()
    { return track != null || transform != null; }

    private void initFromBody(final Options2 orient, final double near, final double far, final int width, final int height, final Transform trans, double w)
    {
        nearClip = near; farClip = far;
        frame = orient;
        pixelWidth = width; pixelHeight = height;
        mode = 0;
        transform = new Transform(trans);
        // w is world units per pixel, e.g. w 0.01 and width 800 give worldWidth 8.
        worldWidth = w * pixelWidth;
        worldHeight = w * pixelHeight;
    }

    private void initFromRay(final Options2 orient, final double near, final double far, final int width, final int height, final Matrix4 mat, double w)
    {
        nearClip = near; farClip = far;
        frame = orient;
        pixelWidth = width; pixelHeight = height;
        mode = 0;
        transform = new Transform(mat);
        worldWidth = w * pixelWidth;
        worldHeight = w * pixelHeight;
    }

    public void initFromTrack(final Options2 orient, final double near, final double far, final int width, final ViewFrustum trk)
    {
        track = trk;
        nearClip = near; farClip = far;
        frame = orient;
        pixelWidth = width;
        // Height follows from width and spacing, e.g. 800 / 1.6 gives 500, truncated toward zero;
        // a null track gives 0.
        pixelHeight = track != null ? (int) (pixelWidth / track.getSpacing()) : 0;
        mode = 1;
        BoundingBox3 box = track != null ? track.getBox() : null;
        // A missing or invalid box leaves a zero extent, and then pixelToPlane maps every pixel to
        // the plane's center.
        worldWidth = BoundingBox3.isValid(box) ? box.getWidth() : 0.0f;
        worldHeight = BoundingBox3.isValid(box) ? box.getHeight() : 0.0f;
    }

    public void initFromSource(@NotNull AppearanceFactory cam, Options2 orient)
    {
        String[] recs = CaptureSource.fetchStringTable();

        label = cam.getLabel();
        switch(cam.getProjection())
        {
            case ORTHOGRAPHIC:
                // World units per pixel are measured along the middle row: the distance between
                // the left and right edge coordinates over the width, e.g. 4.0 over 400 gives
                // 0.01.
                int yCen = (int) (0.5 * cam.getHeight());
                Coordinate p0 = cam.getCoordinate(0, yCen);
                Coordinate p1 = cam.getCoordinate(cam.getWidth(), yCen);
                double d = Distances.distanceBetween(p0, p1);
                double s = d / cam.getWidth();
                initFromBody(orient, cam.getOriginX(), cam.getOriginY(), cam.getWidth(), cam.getHeight(), cam.transformFor(orient), s);
                if(recs != null) break;
            default:
                initFromTrack(orient, cam.getOriginX(), cam.getOriginY(), cam.getWidth(), cam.trackFor(orient));
                if(recs != null) break;
        }
    }

    public DoublePoint3 getTargetPoint()
    {
        // A track takes precedence over a transform when both are set.
        if(track != null) return track.getCenter();
        if(transform != null) return transform.getPosition();
        return null;
    }

    public DoublePoint3 getTargetPointIn(final Options2 dst)
    {
        DoublePoint3 pt = getTargetPoint();
        if(pt == null) return null;
        if(dst != null)
            return AppContext4.convertPoint(pt, frame, dst);
        else return Options2.toWorldPoint(pt, frame);
    }

    public DoubleVector3 getTargetDirection()
    {
        if(track != null) return track.getAxis();
        // Returns the negated transform direction in a new vector.
        if(transform != null) { DoubleVector3 dir = new DoubleVector3(transform.getDirection()); dir.negate(); return dir; }
        return null;
    }

    public DoubleVector3 computeLookDirection(DoublePoint3 ptC)
    {
        String[] recs = CaptureSource.fetchStringTable();

        DoubleVector3 dir;
        // Body mode uses one fixed direction for all pixels; track mode points from the target
        // point to the pixel's world point.
        switch(mode)
        {
            case 0:
                dir = getTargetDirection();
                dir = Options2.toWorldVector(dir, frame);
                break;
            default:
                DoublePoint3 origin = getTargetPointIn(null);
                dir = Distances.vectorBetween((Coordinate) origin, (Coordinate) ptC);
                break;
        }

        if(dir != null && dir.lengthSquared() > 0.0)
        {
            dir.normalize();
            if(recs != null) return dir;
        }
        // A missing or zero-length direction falls back to (0, 0, -1).
        if(dir == null) dir = new DoubleVector3();
        dir.set(0.0f, 0.0f, -1.0f);
        return dir;
    }

    public DoubleVector3 getScreenRayDirection(final int xS, final int yS, final Options2 orient)
    {
        DoublePoint3 ptC = pixelToWorld(xS, yS);
        DoubleVector3 dir = computeLookDirection(ptC);
        return Options2.toLocalVector(dir, orient);
    }

    public DoublePoint3 getScreenRayPoint(final int xS, final int yS, final Options2 orient)
    {
        DoublePoint3 ptC = pixelToWorld(xS, yS);
        return Options2.toLocalPoint(ptC, orient);
    }

    /**
     * Returns pixel centers with y pointing up and the same pixel size for both axes, so pixels
     * are taken to be square; e.g. sizeX 8 over 800 pixels gives pW 0.01 and pixel 0 at x -3.995.
     * numPix must be positive.
     */
    public static Point2 pixelToPlane(final int xS, final int yS, final int numPix, final double sizeX, final double sizeY)
    {
        double pW = sizeX / (double) numPix;

        double xP = -0.5f * sizeX + 0.5f * pW + xS * pW;
        double yP =  0.5f * sizeY - 0.5f * pW - yS * pW;

        return new Point2(xP, yP);
    }

    public DoublePoint3 pixelToWorld(final int xS, final int yS)
    {
        Point2 p2 = pixelToPlane(xS, yS, pixelWidth, worldWidth, worldHeight);
        double xP = p2.x, yP = p2.y;
        DoublePoint3 ptWorld;
        switch(mode)
        {
            case 0:
                // Body mode puts the pixel on the plane at depth -SCALE in front of the transform.
                ptWorld = transform.pointAt(xP, yP, -SCALE);
                break;
            default:
                ptWorld = track.getPointAt(new Point2(xP, yP));
                break;
        }
        // The point is built in the view's frame and converted to world here.
        return Options2.toWorldPoint(ptWorld, frame);
    }

    public Point2 worldToPixel(final @NotNull DoublePoint3 coordWorld)
    {
        return projectToPixel(coordWorld.x, coordWorld.y, coordWorld.z);
    }

    public Point2 projectToPixel(final double x, final double y, final double z)
    {
        String[] recs = CaptureSource.fetchStringTable();

        DoublePoint3 ptWorld = new DoublePoint3(x, y, z);
        Point2 ptS;
        DoublePoint3 coordPix;
        double xP, yP;
        ptWorld = Options2.toLocalPoint(ptWorld, frame);
        switch(mode)
        {
            case 0:
                coordPix = transform.projectPoint(ptWorld);
                // Only points whose z lies between -farClip and -nearClip project; e.g. with near
                // 1 and far 100, z -0.5 returns null.
                if(coordPix.z > -nearClip || coordPix.z < -farClip) return null;
                xP = coordPix.x; yP = coordPix.y;
                if(recs != null) break;
            default:
                ptS = track.toScreen(ptWorld);
                if(ptS == null) return null;
                xP = ptS.x; yP = ptS.y;
        }

        // Inverts the plane mapping without the half-pixel offset, so results are fractional; xP 0
        // gives pixelWidth / 2.
        double xS = (0.5f + (xP / worldWidth)) * pixelWidth, yS = (0.5f - (yP / worldHeight)) * pixelHeight;

        return new Point2(xS, yS);
    }

    /**
     * Writes results into the four caller-supplied objects, which must not be null: the two pixel
     * points in orient, then either the pixel ray directions (body mode) or vectors from the
     * target point to each pixel point (track mode).
     */
    public void computeRayEndpoints(final int xS0, final int yS0, final int xS1, final int yS1, final Options2 orient, final @NotNull DoublePoint3 p0W, final @NotNull DoublePoint3 p1W, final @NotNull DoubleVector3 v0C, final @NotNull DoubleVector3 v1C)
    {
        String[] recs = CaptureSource.fetchStringTable();

        DoubleVector3 v0, v1, v0W, v1W;
        v0 = getScreenRayDirection(xS0, yS0, null);
        v1 = getScreenRayDirection(xS1, yS1, null);
        DoublePoint3 p00 = getScreenRayPoint(xS0, yS0, orient);
        p0W.set(p00);
        DoublePoint3 p01 = getScreenRayPoint(xS1, yS1, orient);
        p1W.set(p01);
        DoublePoint3 p1C = getTargetPointIn(orient);
        switch(mode)
        {
            case 0:
                v0W = Options2.toLocalVector(v0, orient);
                if(v0W != null) v0C.set(v0W);
                v1W = Options2.toLocalVector(v1, orient);
                if(v1W == null) return;
                v1C.set(v1W);
                if(recs != null) return;
            default:
                v0W = Distances.vectorBetween(p1C, p0W);
                if(v0W != null) v0C.set(v0W);
                v1W = Distances.vectorBetween(p1C, p1W);
                if(v1W != null) v1C.set(v1W);
        }
    }

    /**
     * Gathers the node of each projector's settings and then collects hits from every gathered
     * node.
     */
    public List<Hit> collectVisible(final int xS, final int yS, final CaptureSource view, final Predicate<EntityFilter> pred, final double maxRadius, final boolean negInfer)
    {
        String[] recs = CaptureSource.fetchStringTable();
        List<Node6> nodes = new ArrayList<>();
        for(Projector orient : AppContext4.getInstance().getProjectors())
        {
            if(!orient.isActive()) if(recs != null) continue;
            ProjectSettings rO = orient.getProjectSettings();
            Node6 n = rO != null ? rO.getNode() : null;
            if(n == null) if(recs != null) continue;
            nodes.add(n);
        }

        return collectRenderables(xS, yS, view, maxRadius, pred, nodes, negInfer);
    }

    private List<Hit> collectRenderables(final int xS, final int yS, final CaptureSource view, final double maxRadius, final Predicate<EntityFilter> pred, final List<Node6> nodes, final boolean negInfer)
    {
        String[] recs = CaptureSource.fetchStringTable();
        List<Hit> pickAreas = new ArrayList<>();
        // An empty node list yields an empty result; each node is searched with its campaign's
        // matrix, or null when it has no campaign.
        if(CollectionUtil.isEmpty(nodes)) return pickAreas;
        for(Node6 n : nodes)
        {
            if(n == null) if(recs != null) continue;
            Campaign recN = n.getCampaign();
            Matrix4 rO = recN != null ? recN.getMatrix(false) : null;

            List<Hit> pickAreasI = n.collect(xS, yS, view, this, pred, maxRadius, rO, negInfer);
            if(!CollectionUtil.isEmpty(pickAreasI)) pickAreas.addAll(pickAreasI);
        }

        return pickAreas;
    }

    /**
     * Builds a mapper s pixels wide aimed at pixel (x, y); s is truncated with a minimum of 1,
     * e.g. 2.7 gives 2. Body mode moves a copy of the transform to where the target projects onto
     * the pixel's ray and keeps the pixel size; track mode builds a frustum from the target point
     * along that ray.
     */
    public ViewMapper zoomedCopy(final int x, final int y, final Options2 orient, final double s)
    {
        DoublePoint3 p0 = getTargetPointIn(orient);
        DoubleVector3 nrmlW = getScreenRayDirection(x, y, orient);
        int wPNew = (int) Math.max(s, 1.0f);

        double sX = 0.5f * s;

        ViewMapper mapperPrime;
        DoublePoint3 ptTarget;
        switch(mode)
        {
            case 0:
                DoublePoint3 po0 = new DoublePoint3();
                DoublePoint3 p1 = new DoublePoint3();
                DoubleVector3 v0 = new DoubleVector3();
                DoubleVector3 v1 = new DoubleVector3();
                computeRayEndpoints(x, y, 0, 0, orient, po0, p1, v0, v1);
                ptTarget = Distances.projectPoint(po0, p0, v0, false);
                Transform trans = new Transform(transform);
                trans.setPosition((Tuple3d) ptTarget);
                mapperPrime = new ViewMapper(frame, nearClip, farClip, wPNew, wPNew, trans, getPixelSize());
                break;
            default:
                DoubleVector3 nrmlC = new DoubleVector3(nrmlW);
                nrmlC.negate();
                Transform trans0 = new Transform();
                trans0.setPosition((Tuple3d) p0);
                trans0.alignTo((Vector3) nrmlC, true);
                // Half-angle for s pixels at the current pixel size, e.g. s 10 and pixel size 0.01
                // give atan(0.05).
                double fovX = Math.atan(sX * getPixelSize());
                mapperPrime = new ViewMapper(frame, nearClip, farClip, wPNew, new ViewFrustum(p0, nrmlW, trans0.getAxes(), fovX, fovX, nearClip, farClip));
        }

        return mapperPrime;
    }

    /**
     * World units per pixel; a zero pixel width gives an infinite or NaN result.
     */
    private double getPixelSize()
    { return worldWidth / pixelWidth; }

    /**
     * Estimates the box's size on screen in pixels: 0 for an invalid box, a mapper without target
     * or a box outside the view, and Integer.MAX_VALUE when the box is nearer than Config.MIN_GAP.
     */
    public int estimateWeight(final BoundingBox2 box)
    {
        if(!BoundingBox2.isValid(box)) return 0;
        if(!hasTarget()) return 0;

        double rad = box.getRadius();
        int wPixel = 0;

        if(track != null)
        {
            DoublePoint3 ptMax = box.getCenter();
            // Flipped tracks skip the frustum test and use distance only; a box farther than the
            // context's maximum distance, or the default when no context exists, gives 0.
            if(flipped)
            {
                DoublePoint3 ptP = track.getCenter();
                double dist = Distances.pointDistance(ptMax.x, ptMax.y, ptMax.z, ptP.x, ptP.y, ptP.z) - rad;
                if(dist < Config.MIN_GAP) return Integer.MAX_VALUE;
                if(dist > (AppContext3.current() != null ? AppContext3.current().getMaxDistance() : RenderSettings.getDefault())) return 0;
                return (int) (2.0f * (0.5f * box.getSpan() / dist) / getPixelSize());
            }
            if(!track.containsPoint(ptMax, rad)) return 0;
            DoublePoint3 ptP = track.getCenter();
            double dist = Distances.pointDistance(ptMax.x, ptMax.y, ptMax.z, ptP.x, ptP.y, ptP.z) - rad;
            if(dist < Config.MIN_GAP) return Integer.MAX_VALUE;
            DoubleVector3 nrml = track.getAxis();
            double dToPlane = Distances.dotProduct(ptMax.x - ptP.x, ptMax.y - ptP.y, ptMax.z - ptP.z, nrml.x, nrml.y, nrml.z);
            // Distances to the box's near and far sides along the axis; values within
            // Config.EPSILON of zero are replaced by EPSILON to keep the division below finite.
            double distN = Math.abs(dToPlane - rad) < Config.EPSILON ? Config.EPSILON : dToPlane - rad;
            double distF = Math.abs(dToPlane + rad) < Config.EPSILON ? Config.EPSILON : dToPlane + rad;
            double distFar = 2.0f * (0.5f * box.getSpan() / distN);
            // A box wholly behind the track gives 0; one that crosses its plane gives
            // Integer.MAX_VALUE.
            if(distF < 0.0f) return 0;
            if(distN < 0.0f) return Integer.MAX_VALUE;
            wPixel = (int) (distFar / getPixelSize());
        }
        else
        {
            if(!Visibility.isVisible(box, transform, worldWidth, worldHeight, nearClip, farClip)) return 0;
            // Body mode uses the diameter in pixels, e.g. radius 0.5 at pixel size 0.01 gives 100.
            wPixel = (int) (2.0f * (1.0f / getPixelSize()) * rad);
        }

        return wPixel;
    }

    public boolean exceedsWeight(final BoundingBox2 box, final int minWeight)
    {
        // A minimum of zero or less always passes; otherwise the estimate must be strictly
        // greater.
        if(minWeight <= 0) return true;
        int wPixel = estimateWeight(box);
        if(wPixel > minWeight) return true;
        return false;
    }
}
