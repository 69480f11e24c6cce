package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector2;
import geom.DoubleVector3;

import java.util.ArrayList;
import java.util.List;

/**
 * Curve analyzer for an ordered 3D curve: computes curvature in the curve's plane,
 * segments the curve and fits circular arcs.
 */
public class CurveAnalyzer {

    /** Minimum number of points needed for analysis. */
    public final static int MIN_POINTS = 10;

    /** Sliding window size for arc fitting. */
    private final static int WINDOW_SIZE = 8;

    /** Segments with at most this many points are marked as noise. */
    private final static int MIN_RUN = 2;

    /**
     * Angle (radians) used to derive the maximum arc radius from a window's chord.
     */
    private final static double REFERENCE_SCALE = Distances.toRadians(5.0F);
    private final static double REFERENCE_SIN = Math.sin(REFERENCE_SCALE);

    /**
     * Fraction of a window's bounding box diagonal that its extent may reach.
     */
    private final static double RATIO_TOLERANCE = 0.1;

    /** The 3D points defining the curve, in order. */
    public List<DoublePoint3> points;

    /** 2D projected positions (from 3D to a 2D plane during curvature calculation). */
    public List<DoublePoint3> projectedPoints;

    /** Transform used to project the curve to 2D during curvature calculation. */
    public Transform transform;

    /** Arc lengths corresponding to the positions (cumulative arc length per point). */
    public List<Double> arcLengths;

    /** First derivative with respect to arc length (dx/ds, dy/ds). */
    public List<DoubleVector2> firstDerivatives;

    /** Second derivative with respect to arc length (d²x/ds², d²y/ds²). */
    public List<DoubleVector2> secondDerivatives;

    /** Curvature at each point. */
    public List<Double> curvatures;

    /** Error tolerance for segmentation and arc grouping. */
    public double tolerance;

    /** Segment label per point (-1=noise). */
    public int[] segmentLabels;

    /** Fitted circles per window start index (null = niet valide). */
    public FittedCircle[] segments;

    /** Gegroepeerde arcs, één FittedCircle per samenhangende groep van vensters. */
    public List<FittedCircle> fittedSegments;

    /**
     * Creates an analyzer for the given curve points.
     * @param points the 3D points defining the curve
     * @param tolerance maximum distance from curve for segmentation
     */
    public CurveAnalyzer(List<DoublePoint3> points, double tolerance) {
        this.points = points;
        this.tolerance = tolerance;
        analyze();
    }

    private void analyze() {
        // With fewer than MIN_POINTS points nothing is computed, so every derived field keeps its
        // default null and later readers must expect that.
        if (points == null || points.size() < MIN_POINTS) {
            return;
        }
        // do all calculations
        computeDerivatives();
        segmentCurve();
        fitArcs();
    }

    /** Berekent eerste en tweede afgeleiden, boogafstanden en kromming. */
    private boolean computeDerivatives() {
        // Results are cleared first so a failed normal computation leaves all derived lists null
        // rather than holding values from an earlier call.
        transform = null;
        projectedPoints = null;
        arcLengths = null;
        firstDerivatives = null;
        secondDerivatives = null;
        curvatures = null;
        DoubleVector3 normal = PolygonUtils.computeNormal(points);
        if (normal == null) {
            return false;
        }
        transform = new Transform();
        transform.setNormal(normal, false);
        // Using the first point as origin makes the projected curve start at (0,0); curvature is
        // unaffected because it depends only on differences.
        transform.setOrigin(points.get(0));
        projectedPoints = new ArrayList<DoublePoint3>();
        for (DoublePoint3 point : points) {
            DoublePoint3 projected = transform.apply(point);
            projectedPoints.add(projected);
        }
        arcLengths = new ArrayList<Double>();
        double arcLength = 0;
        DoublePoint3 prevPoint = null;
        // Arc length is measured in the projected x/y plane only, so any z left after projection
        // is ignored. Example: steps of 3-4-5 give lengths 0, 5, 10.
        for (DoublePoint3 point: projectedPoints) {
            if (prevPoint != null) {
                double deltaX = point.x - prevPoint.x;
                double deltaY = point.y - prevPoint.y;
                double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                arcLength += distance;
            }
            arcLengths.add(arcLength);
            prevPoint = point;
        }
        firstDerivatives = new ArrayList<DoubleVector2>();
        // There is one first derivative per pair of neighbours, so this list holds size-1 entries;
        // coincident points give ds of zero and produce NaN or infinite values.
        for (int i = 0; i < projectedPoints.size() - 1; i++) {
            DoublePoint3 p1 = projectedPoints.get(i);
            DoublePoint3 p2 = projectedPoints.get(i + 1);
            double ddx = p2.x - p1.x;
            double ddy = p2.y - p1.y;
            double ds = arcLengths.get(i + 1) - arcLengths.get(i);
            double dxds = ddx / ds;
            double dyds = ddy / ds;
            firstDerivatives.add(new DoubleVector2(dxds, dyds));
        }
        secondDerivatives = new ArrayList<DoubleVector2>();
        // The second derivative divides by the segment length before point i+1, not the spacing
        // between the two derivative midpoints, which only matches when points are evenly spaced.
        for (int i = 0; i < projectedPoints.size() - 2; i++) {
            DoubleVector2 d1 = firstDerivatives.get(i);
            DoubleVector2 d2 = firstDerivatives.get(i + 1);
            double ddxds = d2.x - d1.x;
            double ddyds = d2.y - d1.y;
            double ds = arcLengths.get(i + 1) - arcLengths.get(i);
            double ddxdds = ddxds / ds;
            double ddydds = ddyds / ds;
            secondDerivatives.add(new DoubleVector2(ddxdds, ddydds));
        }
        curvatures = new ArrayList<Double>();
        // Curvature is signed: positive for counter-clockwise turning in the projected plane. It
        // is indexed like secondDerivatives, so it holds size-2 values and entry i belongs to
        // point i.
        for (int i = 0; i < projectedPoints.size() - 2; i++) {
            DoubleVector2 d1 = firstDerivatives.get(i);
            DoubleVector2 d2 = secondDerivatives.get(i);
            double numerator = d1.x * d2.y - d1.y * d2.x;
            // For unit tangents the denominator is 1; the power 1.5 keeps the formula valid if the
            // derivative length differs from 1.
            double denominator = Math.pow((d1.x * d1.x + d1.y * d1.y), 1.5);
            double curvature = numerator / denominator;
            curvatures.add(curvature);
        }
        return true;
    }

    /** Segmenteert de curve door dynamisch inscribed punten toe te voegen; retourneert true bij succes. */
    private boolean segmentCurve() {
        segmentLabels = null;
        // Labels are only produced when the curve has at least two points, because every segment
        // is seeded from two consecutive points.
        if (points == null || points.size() < 2) {
            return false;
        }
        int currentLabel = 0;
        int segmentStart = 0;
        DoublePoint3 p0 = points.get(0);
        DoublePoint3 p1 = points.get(1);
        List<DoublePoint3> pts = new ArrayList<DoublePoint3>();
        pts.add(p0);
        pts.add(p1);
        DoubleVector3 normal = Distances.planeNormal(p0, p1);
        if (normal == null) {
            return false;
        }
        segmentLabels = new int[points.size()];
        // Every point starts as noise (-1) and receives a label only when it is accepted into a
        // segment.
        for (int j = 0; j < segmentLabels.length; j++) segmentLabels[j] = -1;
        segmentLabels[0] = currentLabel;
        segmentLabels[1] = currentLabel;
        int segmentSize = 2;
        DoublePoint3 center = p0;  // bijgewerkt bij elke geaccepteerde fit
        for (int i = 2; i < points.size(); i++) {
            DoublePoint3 pi = points.get(i);

            double distance = Distances.signedDistance(pi, center, normal);
            boolean inscribed = false;

            // The cheap distance test against the current fit runs first, so the more costly
            // ellipsoid refit is attempted only for points that are already near.
            if (distance < tolerance) {

                // Tentatively include this point
                List<DoublePoint3> testPoints = new ArrayList<DoublePoint3>();
                testPoints.addAll(pts);
                testPoints.add(pi);

                SolverState state = EllipsoidFitter.fit(testPoints, (short[]) null);
                DoubleVector3 testNormal = state.roots[state.index];

                // Zorg dat de normal parallel blijft met de vorige normal
                if (Distances.dot(testNormal, normal) < 0) {
                    testNormal = new DoubleVector3(testNormal);
                    testNormal.negate();
                }
                DoublePoint3 testCenter = state.finder;

                // Verify all points within tolerance
                inscribed = true;
                // Every point in the candidate set is rechecked against the new fit, so accepting
                // one point can never push earlier points beyond tolerance.
                for (DoublePoint3 pt : testPoints) {
                    if (Math.abs(Distances.signedDistance(pt, testCenter, testNormal)) > tolerance) {
                        inscribed = false;
                        break;
                    }
                }
                if (inscribed) {
                    // Acceptable segment: update state
                    pts = testPoints;
                    normal = testNormal;
                    center = testCenter;
                    segmentLabels[i] = currentLabel;
                    segmentSize++;
                }
            }
            if (!inscribed) {
                // New segment boundary
                currentLabel++;
                // A new segment reuses the previous point as its first point, so neighbouring
                // segments share one boundary point, and that point takes the new label.
                segmentStart = i - 1;
                p0 = points.get(segmentStart);
                p1 = points.get(i);
                pts = new ArrayList<DoublePoint3>();
                pts.add(p0);
                pts.add(p1);
                normal = Distances.planeNormal(p0, p1);
                // Noise segmenten (≤2 punten) markeren, inclusief de punten i-3 en i-2
                // die als inscribed geclassificeerd zijn maar nu tot dit noise segment behoren
                if (segmentSize - 1 <= MIN_RUN) {
                    if (segmentSize > 2 && i - 3 >= 0) segmentLabels[i - 3] = -1;
                    if (i - 2 >= 0) segmentLabels[i - 2] = -1;
                }
                segmentLabels[segmentStart] = currentLabel;
                segmentLabels[i] = currentLabel;
                segmentSize = 2;
            }
        }
        // Mark segments with at most MIN_RUN points as noise
        for (int i = 0; i < segmentLabels.length - 1; i++) {
            if (segmentLabels[i] == -1) continue;
            int label = segmentLabels[i];
            int segLen = 1;
            int end = i + 1;
            while (end < segmentLabels.length && segmentLabels[end] == label) {
                segLen++;
                end++;
            }
            if (segLen <= MIN_RUN) {
                for (int j = 0; j < segLen; j++) {
                    segmentLabels[i + j] = -1;
                }
            }
            i = end - 1;
        }
        return true;
    }

    /**
     * Fits a circle at each sliding window position and groups consecutive valid windows
     * whose circles lie close together in space into arcs. Windows whose extent exceeds
     * RATIO_TOLERANCE times their bounding box diagonal are skipped. An empty window ends a group.
     */
    private boolean fitArcs() {
        segments = null;
        fittedSegments = null;

        if (points == null || points.size() < WINDOW_SIZE) {
            return false;
        }

        segments = new FittedCircle[points.size()];

        // Windows overlap and move by one point. Example: with 12 points and WINDOW_SIZE 8 there
        // are starts 0..4, so segments[5..11] always stay null.
        for (int startIdx = 0; startIdx <= points.size() - WINDOW_SIZE; startIdx++) {

            // Extract window
            List<DoublePoint3> window = new ArrayList<DoublePoint3>();
            for (int k = 0; k < WINDOW_SIZE; k++) {
                window.add(points.get(startIdx + k));
            }

            // Calculate the baseline transform
            Transform windowTransform = Transform.fromPoints(window, false);
            if (windowTransform == null) {
                continue;
            }

            // Project window points to 2D and collect for circle fitting
            List<Point2D2> points2D = new ArrayList<Point2D2>();
            List<Integer> originalIndices = new ArrayList<Integer>();

            BoundingBox2 box = new BoundingBox2();
            for (int k = 0; k < window.size(); k++) {
                DoublePoint3 windowPt = window.get(k);

                // Apply the window transform
                DoublePoint3 windowInt = windowTransform.apply(windowPt);
                box.include(windowInt);
                points2D.add(new Point2D2(windowInt.x, windowInt.y));
                originalIndices.add(startIdx + k);
            }

            // Maximum radius follows from the chord between the first and last point
            PointState pt1 = points2D.get(0);
            PointState pt2 = points2D.get(points2D.size() - 1);
            double distance = Distances.distance(pt1.getPoint3d(), pt2.getPoint3d());
            // This is the radius of a circle whose chord subtends 2*REFERENCE_SCALE. Example: a
            // chord of 1.0 gives about 0.5/sin(5°) ≈ 5.74 as the largest radius allowed.
            double threshold = distance * 0.5 / REFERENCE_SIN;
            // Skip windows whose extent exceeds a tenth of the bounding box diagonal
            double limit = 0.1 * box.diagonal();
            if (box.extent() > limit) {
                continue;
            }

            FittedCircle fittedCircle = CircleDetector.fitCircle(
                    points2D,
                    originalIndices,
                    windowTransform,
                    Config.CIRCLE_FIT_MODE,
                    0.0,
                    threshold);

            if (fittedCircle != null) {
                // Keep the circle only if its radius does not exceed the threshold
                if (!(fittedCircle.radius > threshold)) {
                    segments[startIdx] = fittedCircle;
                }
            }
        }

        // Group consecutive valid windows whose circles lie within tolerance
        // and refit each group of at least two windows as one arc.
        fittedSegments = new ArrayList<FittedCircle>();
        List<FittedCircle> cur = null;

        int idx = 0;
        boolean done = false;
        // idx runs only over the valid window starts; reaching the last start forces a final flush
        // so an open group is not lost.
        while (!done) {
            boolean flush = false;
            boolean breakHere = false;
            FittedCircle fc = segments[idx];
            if (fc == null) {
                flush = true;
            } else {
                if (cur == null) cur = new ArrayList<FittedCircle>();
                if (cur.isEmpty()) {
                    cur.add(fc);
                } else {
                    BoundingBox2 cb = new BoundingBox2();
                    for (FittedCircle m : cur) cb.include(m.getX(), m.getY(), m.getZ());
                    cb.include(fc.getX(), fc.getY(), fc.getZ());
                    // Circle centres are grouped only while the bounding diagonal of all of them,
                    // not only the last pair, stays below tolerance, so a group cannot drift
                    // slowly.
                    if (cb.diagonal() < tolerance) {
                        cur.add(fc);
                    } else {
                        flush = true;
                        breakHere = true;
                    }
                }
            }
            idx++;
            if (idx >= points.size() - WINDOW_SIZE + 1) {
                done = true;
                flush = true;
            }

            if (flush) {
                // A group made of a single window is dropped, so fittedSegments holds only arcs
                // supported by at least two overlapping windows.
                if (cur != null && cur.size() >= 2) {
                    // Dedupliceer punten geordend naar eerste voorkomen (overlappende vensters)
                    List<Integer> unionIdx = new ArrayList<>();
                    for (FittedCircle arc : cur) {
                        for (int li : arc.pointIndices) {
                            // Overlapping windows share indices; keeping first occurrences
                            // preserves curve order. List contains makes this quadratic in group
                            // size.
                            if (!unionIdx.contains(li)) unionIdx.add(li);
                        }
                    }
                    List<DoublePoint3> unionPts = new ArrayList<>();
                    for (int li : unionIdx) unionPts.add(points.get(li));
                    Transform unionTr = Transform.fromPoints(unionPts, false);
                    List<Point2D2> union2D = new ArrayList<>();
                    List<Integer> unionOrigIdx = new ArrayList<>();
                    for (int li = 0; li < unionPts.size(); li++) {
                        DoublePoint3 lp = unionTr.apply(unionPts.get(li));
                        union2D.add(new Point2D2(lp.x, lp.y));
                        unionOrigIdx.add(unionIdx.get(li));
                    }
                    FittedCircle merged = CircleDetector.fitCircle(
                            union2D, unionOrigIdx, unionTr, Config.CIRCLE_FIT_MODE, 0.0, Double.POSITIVE_INFINITY);
                    fittedSegments.add(merged);
                }
                // A window that did not fit the previous group starts a new one
                cur = breakHere ? new ArrayList<FittedCircle>() : null;
                if (breakHere) {
                    cur.add(fc);
                }
            }
        }

        return true;
    }
}
