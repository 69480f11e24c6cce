/*
 * Scores octree nodes from 0 to 1 by how much of a view they fill, choosing the formula by a
 * quality mode, and also acts as a scene-graph slot that mirrors its two frustums. It is built
 * around an outer ViewFrustum, and setFlipped derives a narrower inner frustum from it, shifted
 * along the up axis. setFlipped also caches the inner frustum's extent, its scale and a look-at
 * transform, all of which applyAsDouble reads. The constructor sets the axis and the outer
 * frustum, then calls setFlipped(false), and only then computes the anchor. The static settings
 * (expansion, enabled, the spread bounds and byTan) are shared by every instance.
 */
package unnamed;

import annotations.Nullable;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;
import geom.Point2;

import java.util.List;
import java.util.function.Predicate;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;

public class AdaptiveCullNode extends AbstractCullNode implements NodeSlot<BranchGroup> {
    private static final DoubleVector3 downAxis = new DoubleVector3(0, 0, -1.);
    private static final DoublePoint3 upAxis = new DoublePoint3(0., 0., 1.);
    /**
     * A static buffer that receives HYBRID's projected center, reused across calls and instances.
     */
    private static final DoublePoint3 scratch = new DoublePoint3();
    private Quality mode = Filter3.defaultMode();
    private DoubleVector3 axis;
    protected final DoublePoint3 anchor;
    private double cosHalf;
    private double tanHalf;
    private Matrix4 transform;
    private double scale;
    protected Point2 extent;
    private final Predicate<CachedShape> filter;
    private ViewFrustum innerPatch;
    private final ViewFrustum outerPatch;
    private double bias;
    private static double expansion = 0;
    private static boolean enabled = true;
    private static final boolean debug = false;
    private static final double ratio = 0.85;
    private static final boolean verbose = false;
    /**
     * These bounds stay symmetric about 0.5 because setSpread keeps them so.
     * INTERSECTS_FRUSTUM_ADAPTIVE uses them as the floor for fully included nodes and the ceiling
     * for partly included ones.
     */
    private static double lowerBound = 0.4, upperBound = 0.6;
    /** Whether a tile's seen size is the tangent of the angle it spans (else its radius over its distance). */
    private static boolean byTan;
    private static final String[] messages;

    static {
        String[] decoded = new String[6];
        int count = decode("", (char) 11, 3, decoded, 0);
        decode("", (char) 5, 2, decoded, count);
        messages = decoded;
    }

    /**
     * Unpacks length-prefixed, masked strings into {@code out}, starting at
     * {@code count}, and returns the new count.
     */
    private static int decode(String packed, int firstLength, int key, String[] out, int count) {
        int length = packed.length();
        int chunk = firstLength;
        int pos = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = packed.substring(pos, pos + chunk).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask(index % 7)));
                index++;
            } while (index < chars.length);
            out[count++] = new String(chars).intern();
            pos += chunk;
            if (pos >= length)
                return count;
            chunk = packed.charAt(pos);
        }
        return count;
    }

    private static int mask(int slot) {
        switch (slot) {
        case 0:
            return 17;
        case 1:
            return 31;
        case 2:
            return 82;
        case 3:
            return 31;
        case 4:
            return 64;
        case 5:
            return 115;
        default:
            return 38;
        }
    }

    @Override
    public Quality getMode() {
        return mode;
    }

    public static double getExpansion() {
        return expansion;
    }

    public static void setExpansion(double expansion) {
        AdaptiveCullNode.expansion = expansion;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        AdaptiveCullNode.enabled = enabled;
    }

    @Override
    public Point2 getExtent() {
        return extent;
    }

    public static void setSpread(double spread) {
        // The spread is clamped to [0, 1] first. For example, spread 0.3 gives lower 0.35 and
        // upper 0.65, while spread 2 gives 0 and 1.
        lowerBound = 0.5 - CollectionUtil.clamp(spread, 0, 1) / 2;
        upperBound = 1 - lowerBound;
    }

    /**
     * This equals the clamped spread, and applyAsDouble uses it as the blend weight n in
     * PROJECT_BB and HYBRID.
     */
    public static double getRange() {
        return upperBound - lowerBound;
    }

    public static boolean isByTan() {
        return byTan;
    }

    public static void setByTan(boolean tan) {
        byTan = tan;
    }

    @Override
    public Class<? extends Node> getNodeClass() {
        return BranchGroup.class;
    }

    @Override
    public BranchGroup getNode() {
        // A fresh branch is built each time, with the inner patch at child 0 and the outer patch
        // at child 1; setNode depends on that order.
        BranchGroup branch = new BranchGroup();
        branch.setCapability(17);
        branch.addChild(innerPatch.createNode());
        branch.addChild(outerPatch.createNode());
        return branch;
    }

    @Override
    public void setNode(BranchGroup object) {
        boolean strict = OctreeNode.isStrict();
        // If the shape is anything other than exactly two BranchGroup children, the branch is
        // rebuilt from the patches. In non-strict mode that rebuild ends the call, while in strict
        // mode the new children are updated as well.
        if (object.numChildren() != 2
                || (!(object.getChild(0) instanceof BranchGroup))
                || !(object.getChild(1) instanceof BranchGroup)) {
            object.removeAllChildren();
            object.addChild(innerPatch.createNode());
            object.addChild(outerPatch.createNode());
            if (!strict)
                return;
        }

        innerPatch.updateNode((BranchGroup) object.getChild(0));
        outerPatch.updateNode((BranchGroup) object.getChild(1));
    }

    /**
     * Rebuilds the inner patch, shifted along the up axis by the expansion.
     * @param flipped whether the shift goes forward or backward
     */
    @Override
    public synchronized void setFlipped(boolean flipped) {
        boolean shortCircuit = OctreeNode.isShortCircuit();
        super.setFlipped(flipped);
        if (flipped)
            Log.LOGGER.error(messages[3] + flipped);

        // The inner patch is always rebuilt from the outer patch, so repeated calls don't compound
        // their shifts or narrowing.
        ViewFrustum source = outerPatch;
        DoublePoint3 origin = source.getCenter();

        // The shift is +expansion when flipped and −expansion otherwise; the default expansion of
        // 0 leaves the center unmoved.
        double e = flipped ? getExpansion()
                           : -getExpansion();

        DoublePoint3 position = Distances.offsetAlong(origin, axis, e);

        Point2 extent = source.getExtent();
        double _x = extent.x / 2, _y = extent.y / 2;
        double maxAngle = 1.3962634015954636;
        double minX, minY;
        // This takes the half extents widened by bias and caps them at maxAngle. For example,
        // extent.x = 1.0 and bias 0.1 give maxX = min(0.55, 1.396) = 0.55.
        double maxX = Math.min((1. + bias) * _x, maxAngle), maxY = Math.min((1. + bias) * _y, maxAngle);

        double halfX = Math.tan(extent.x * .5);
        double halfY = Math.tan(extent.y * .5);
        Math.sqrt(extent.x * extent.x + extent.y * extent.y);
        // When enabled, the half-extent tangents are grown by a signed root of a fraction of their
        // product. With extents of 1.0, tan(0.5) ≈ 0.546 and the area is ≈ 0.298; bias 0.1 gives
        // dim ≈ 0.173 and minX = atan(0.719) ≈ 0.624. When flipped, bw = −0.0596, dim ≈ −0.244 and
        // minX ≈ 0.293. The results are clamped to [0.01, maxAngle].
        if (isEnabled()) {
            double area = halfX * halfY;
            double bw = bias * area;
            if (flipped)
                bw = -.2 * area;
            double dim = Math.signum(bw) * Math.sqrt(Math.abs(bw));
            minX = CollectionUtil.clamp(Math.atan(Math.abs(halfX + dim)), .01, maxAngle);
            minY = CollectionUtil.clamp(Math.atan(Math.abs(halfY + dim)), .01, maxAngle);
        } else {
            // When disabled, the inner patch simply uses the bias-widened caps.
            minX = maxX;
            minY = maxY;
        }

        innerPatch = new ViewFrustum(position, source.getUp(), source.getAxis(), minX, minY, source.getNear(), source.getFar());

        this.extent = innerPatch.getExtent();
        scale = innerPatch.getScale();
        double s = Math.sqrt(this.extent.x * this.extent.x + this.extent.y * this.extent.y);
        cosHalf = Math.cos(s / 2);
        tanHalf = Math.tan(s / 2);
        // The look-at transform maps points into the frame in which the PROJECT_BB, HYBRID,
        // CLOSE_TO_PIXEL and LEGACY branches test z and distances.
        transform = Distances.lookAt(position, source.getAxis(), this.axis);
    }

    public AdaptiveCullNode(ViewFrustum outer, Options2 options, double threshold,
            IntRange range, Quality mode, Predicate<CachedShape> filter) {
        // This delegates with the default bias, and note the reordered filter and mode arguments.
        this(outer, options, threshold, Filter3.defaultBias(), filter, mode);
    }

    public AdaptiveCullNode(ViewFrustum outer, Options2 options, double threshold, double bias,
            Predicate<CachedShape> filter, Quality mode) {
        super(outer.getCenter(), options, threshold);

        boolean shortCircuit = OctreeNode.isShortCircuit();
        this.mode = mode;
        this.bias = bias;

        // A null filter becomes an always-false predicate, so LEGACY can call filter.test without
        // a check.
        this.filter = filter != null ? filter : s -> false;
        this.axis = new DoubleVector3(outer.getUp());
        this.outerPatch = outer;

        // This must follow the axis and outerPatch assignments, because setFlipped reads both to
        // build innerPatch, extent, scale and transform.
        this.setFlipped(false);

        // The anchor is the view position moved 5 units along the up axis. PROJECT_BB measures
        // distance from it, and INTERSECTS_FRUSTUM_ADAPTIVE tests containment from it.
        this.anchor = Distances.offsetAlong(viewPosition, axis, 5);
    }

    @Override
    public Filter3 derive(IntRange layerRange, Quality mode) {
        // The copy is rebuilt from the outer patch with the current options and threshold; its
        // bias reverts to the default.
        if (outerPatch == null)
            return null;
        return new AdaptiveCullNode(outerPatch, getOptions(), threshold,
                layerRange, mode, filter);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AdaptiveCullNode) {
            AdaptiveCullNode

            other = (AdaptiveCullNode) o;
            // Instances match only if both patches and the mode are equal and the superclass also
            // agrees.
            if (!innerPatch.equals(other.innerPatch)
                    || !outerPatch.equals(other.outerPatch) || mode != other.mode)
                return false;

            return super.equals(o);
        }
        return super.equals(o);
    }

    @Override
    public double applyAsDouble(OctreeNode cube) {
        boolean shortCircuit = OctreeNode.isShortCircuit();
        CachedShape s = (CachedShape) cube;
        List<Long> col = CollectionUtil.toList(new Long[] {});
        if (!col.isEmpty() && !col.contains(s.getId()))
            return 0;
        else if (!col.isEmpty() && true) {
            return 1;
        }

        BoundingBox2 bb =
                s.getBounds(true);
        // Invalid bounds score 0. With the depth limit on, nodes deeper than the surface's maximum
        // depth minus one also score 0; for example, a maximum depth of 8 drops anything past
        // depth 7.
        if (!BoundingBox2.isValid(bb))
            return 0;
        else if (useDepthLimit) {
            int depth =
                    ((ConverterBase) s.getSurface()).getMaxDepth() - 1;
            if (cube.getDepth() > depth)
                return 0;
        }

        DoublePoint3 center;
        Containment clip;
        ProjectedExtent projected;
        double near;

        double r;
        double n = getRange();

        switch (mode) {
        case EINSTEIN:
            center = bb.getCenter();
            r = bb.getRadius();
            // EINSTEIN scores 0 if the bounding sphere is outside the inner patch or entirely
            // behind the viewer (far < 0), and 1 if the viewer is inside it (near < 0).
            if (!innerPatch.containsPoint(center, r)) {
                Log.LOGGER.error(s.getId() + messages[2]);
                return 0;
            }

            projected = computeExtent(this.viewPosition, s, axis);
            near = projected.getNearDistance();

            if (projected.getFarDistance() < 0)
                return 0;
            else if (near < 0) {
                return 1;
            } else {
                // The span is capped at 0.01 and the score is level·span²/cellSize³. For example,
                // level 1e6, span 0.02 (capped to 0.01) and cell size 4 give 100/64 ≈ 1.56, which
                // is logged and clamped to 1.
                double size = projected.getSpan();
                double level = s.getLevel();
                size = size > 0.01 ? 0.01 : size;
                level = level * size * size;
                int cells = s.getCellSize();
                cells = cells * cells * cells;

                double v = level / cells;
                if (v > 1) {
                    Log.LOGGER.debug(messages[5] + s.getId() + messages[1] + v);
                }
                return CollectionUtil.clamp(Math.min(v, 1), 0, 1);
            }
        case BOUNDING_SPHERE_CENTRIC:
            center = bb.getCenter();
            r = bb.getRadius();
            if (!innerPatch.containsPoint(center, r)) {
                return 0;
            }

            if (bb.containsFrom(this.viewPosition, null))
                return 1;

            projected = computeExtent(this.viewPosition, s, axis);
            if (projected.getNearDistance() < 0)
                return 0;
            // The score is the projected span over 15·threshold. For example, threshold 0.01 and
            // span 0.06 give 0.4.
            return CollectionUtil.clamp(Math.min(projected.getSpan() / (15 * threshold), 1), 0, 1);
        case PROJECT_BB_BERNARD:
            center = bb.getCenter();
            r = bb.getRadius();
            if (!innerPatch.containsPoint(center, r)) {
                return 0;
            }

            if (bb.containsFrom(this.viewPosition, null))
                return 1;

            BoundingBox3 fp = new BoundingBox3();
            // When the box does not fit the inner patch, the score falls back to a
            // level·scale²·1000/cellSize³ estimate, with the node's scale capped near 0.05.
            boolean fits = innerPatch.fits(bb, fp);
            if (!fits) {
                double scale = s.getScale();
                double level = s.getLevel();
                scale = scale > .05000000074505806 ? .05000000074505806 : scale;
                level = level * scale * scale;
                int cells = s.getCellSize();
                cells = cells * cells * cells;

                double v = (1000 * level) / cells;
                if (v > 1) {
                    Log.LOGGER.debug(messages[4] + s.getId() + messages[0] + v);
                }
                return CollectionUtil.clamp(Math.min(v, 1), 0, 1);
            }

            if (!BoundingBox3.isValid(fp)) {
                return 0;
            }

            // Used is the clipped span relative to the inner patch's scale, mapped linearly from
            // [0.00001, 0.5] onto [0.1, 0.9] and held at 0.1 or 0.9 outside that range. For
            // example, 0.25 maps to about 0.5.
            double used = fp.getSpan() / innerPatch.getScale();
            used = used > .5 ? .9 : used < .00001 ? .1 : .1 + (.9 - .1) * (used - .00001) / (.5 - .00001);
            return CollectionUtil.clamp(used > 1 ? 1 : used, 0, 1);
        case PROJECT_BB:
            center = bb.getCenter();
            clip = innerPatch.classify(bb);

            if (clip == Containment.EXCLUDED || clip == Containment.UNKNOWN)
                return 0;

            DoublePoint3 centerTransformed = bb.getCenter();

            transform.transform(centerTransformed);
            double y = bb.getHeight() / 2;
            // The center must lie beyond z = −1 − halfHeight in the look-at frame, or the node
            // scores 0.
            if (centerTransformed.z > -1 - y)
                return 0;

            DoublePoint3 out = new DoublePoint3();

            BoundingBox3 outerBox = new BoundingBox3();
            // The box's corners go through the look-at transform and toScreenSpace, and their x
            // and y values build a screen-space rectangle.
            bb.getCorners(out).forEach((p) -> {
                transform.transform(p);
                toScreenSpace(p);
                outerBox.addXY(p.x, p.y);
            });

            BoundingBox3 clipped = BoundingBox3.clip(outerBox, innerPatch.getBox());
            double used2 = clipped.getSpan() / scale / .1;
            double distance = Distances.distanceBetween(this.anchor, center);
            // This blends screen coverage (clipped span over scale, divided by 0.1) with closeness
            // to the anchor, which falls off over 5 units, using n as the weight. For example, n =
            // 0.2, used2 = 0.5, distance 3 and y = 0.5 give 0.1 + 0.8·0.5 = 0.5.
            double distanceFactor = n * used2 + (1 - n) * (1 - (distance - y) / 5);
            return CollectionUtil.clamp(distanceFactor, 0, 1);
        case INTERSECTS_FRUSTUM_ADAPTIVE:
            clip = innerPatch.classify(bb);

            if (clip == Containment.EXCLUDED || clip == Containment.UNKNOWN)
                return 0;

            if (bb.containsFrom(anchor, null))
                return 1;

            r = bb.getRadius();
            // Coverage is the radius over the distance to the sphere's surface, rescaled so that
            // 0.05 maps to 0 and 0.5 maps to 1. For example, r = 1 at distance 5 gives 0.25, which
            // rescales to ≈ 0.444. An included node then scores 0.4 + 0.6·0.444 ≈ 0.667, and a
            // partial one scores 0.6·0.444 ≈ 0.267 with the default bounds.
            double mag = Math.sqrt(Distances.squaredDistance(bb.getCenter(), viewPosition)) - r;
            double coverage = r / mag;
            double min = .05, max = .5;
            coverage = Math.min(Math.max((coverage - min) / (max - min), 0), 1);
            if (clip == Containment.INCLUDED)
                return CollectionUtil.clamp(lowerBound + (.99999 - lowerBound) * coverage, 0, 1);
            if (clip == Containment.EXCLUDED || clip == Containment.UNKNOWN)
                return 0;
            return CollectionUtil.clamp(0 + (upperBound - 0) * coverage, 0, 1);
        case BOUNDING_SPHERE_INTERSECTS_FRUSTUM:
            r = bb.getRadius();
            // The result is 0 when the sphere lies outside the inner patch and 1 otherwise.
            if (!innerPatch.containsPoint(bb.getCenter(), r))
                return 0;
            return innerPatch.containsPoint(bb.getCenter(), r) ? 1 : 0.5;
        case HYBRID: {
            DoublePoint3 centerHybrid = new DoublePoint3(bb.getCenter());
            s.getBounds(false);
            if (innerPatch.classify(bb) == Containment.EXCLUDED)
                return 0;

            transform.transform(centerHybrid);
            DoubleVector3 v = new DoubleVector3(centerHybrid);
            double length1 = v.length();
            v.normalize();

            r = bb.getSize() / 2;
            // A center with positive z that is farther away than the radius lies behind the
            // viewer. The length is then floored at EPSILON so the ratios below never divide by
            // zero.
            if (centerHybrid.z > 0 && length1 > r)
                return 0;
            length1 = length1 < Config.EPSILON ? Config.EPSILON : length1;
            // the viewer is inside the sphere
            if (length1 - r < 0)
                return CollectionUtil.clamp(r / length1, 0, 1);

            DoublePoint3 projectedCenter = Distances.project(centerHybrid, upAxis, downAxis, scratch);
            // byTan uses the tangent of the angle the sphere subtends, and otherwise its sine. For
            // example, r = 1 and length 2 give 0.577 versus 0.5.
            double ext1 = byTan ? r / Math.max(Config.EPSILON, Math.sqrt(length1 * length1 - r * r)) : r / length1;
            BoundingBox3 sphereBox = new BoundingBox3();
            sphereBox.add(projectedCenter);
            sphereBox.grow(ext1);
            double overlap = BoundingBox3.intersectionArea(sphereBox, innerPatch.getBox());
            double span = sphereBox.getSpan();
            // This blends overlap over the sphere box's span with overlap over the span plus the
            // patch scale minus the overlap, weighted by n.
            return CollectionUtil.clamp(
                    CollectionUtil.lerp(overlap / span, overlap / (span + this.scale - overlap), n), 0, 1);
        }
        case CLOSE_TO_PIXEL: {
            DoublePoint3 centerHybrid = new DoublePoint3(bb.getCenter());
            BoundingBox2 bound = s.getBounds(false);
            if (innerPatch.classify(bb) == Containment.EXCLUDED)
                return 0;

            transform.transform(centerHybrid);
            DoubleVector3 v = new DoubleVector3(centerHybrid);
            double length1 = v.length();
            v.normalize();

            r = bb.getSize() / 2;
            if (centerHybrid.z > 0 && length1 > r)
                return 0;
            length1 = length1 < Config.EPSILON ? Config.EPSILON : length1;
            // Ext1 is the node size per cell divided by its distance. At or above the threshold
            // the score falls as threshold/ext1; below it, it rises from 0.8 toward 1. With
            // threshold 0.01, ext1 = 0.02 gives 0.5 and ext1 = 0.005 gives 0.9, and both formulas
            // give 1 at equality.
            double ext1 = bound.getSize() / s.getCellSize() / length1;
            double result = ext1 >= threshold ? threshold / ext1
                                              : 0.8 + 0.2 * ext1 / threshold;
            return CollectionUtil.clamp(result, 0, 1);
        }
        case LEGACY: {
            DoublePoint3 centerHybrid = new DoublePoint3(bb.getCenter());
            r = bb.getRadius();

            transform.transform(centerHybrid);
            DoubleVector3 v = new DoubleVector3(centerHybrid);
            double length1 = v.length();
            v.normalize();

            if (centerHybrid.z > 0 && length1 > r)
                return 0;
            length1 = length1 < Config.EPSILON ? Config.EPSILON : length1;

            toScreenSpace(centerHybrid);
            double ext = r / length1;

            // Shim2 ranges from −0.1 to 0.1 as the view direction turns toward downAxis. Stretch
            // adds up to 0.05 for near nodes and fades to 0 at distance 25.
            double shim2 = 0.1 * Distances.dot(v, downAxis);
            double stretch = 0.05 * (1 - CollectionUtil.clamp(length1 / 25, 0, 1));

            BoundingBox3 sphereBox = new BoundingBox3();
            sphereBox.addXY(centerHybrid.x, centerHybrid.y);
            sphereBox.grow(ext);
            double overlap = BoundingBox3.intersectionArea(sphereBox, innerPatch.getBox());

            // For example, looking straight down gives 0.1, distance 5 gives 0.04, and an overlap
            // ratio of 0.5 gives 0.4, for a total of 0.54. A node the filter accepts gains another
            // 0.05.
            double span = shim2
                    + stretch
                    + 0.7999999999999999 * overlap / (sphereBox.getSpan() + this.scale - overlap);

            if (filter.test(s))
                span += 0.05;
            return CollectionUtil.clamp(span, 0, 1);
        }
        default:
            // Other modes reduce to a plain yes-or-no visibility test against the inner patch.
            return innerPatch.isVisible(bb) ? 1 : 0;
        }
    }

    /**
     * Maps the point into screen space, in place.
     */
    private void toScreenSpace(DoublePoint3 centerHybrid) {
        Distances.multiply(centerHybrid.x, centerHybrid.y, centerHybrid.z,
                0, 0, -1,
                0, 0, 1,
                0, 0, 0, centerHybrid);
    }

    @Override
    public boolean test(OctreeNode cube) {
        // A node passes only if both this geometric check and the superclass test accept it.
        if (!isVisibleTo(cube))
            return false;
        if (!super.test(cube))
            return false;
        return true;
    }

    /**
     * Returns false if the node lies behind the viewer, true if the viewer is
     * inside it, and otherwise whether its projected span reaches the
     * threshold.
     * @param n the node to test
     * @return whether the node is visible
     */
    @Override
    protected boolean isVisibleTo(OctreeNode n) {
        ProjectedExtent pe = computeExtent(viewPosition, n, axis);

        double farDistance = pe.getFarDistance();

        if (farDistance < 0)
            return false;
        else
        {
            double nearDistance = pe.getNearDistance();
            if (nearDistance < 0) {
                // the viewer is inside the extent
                return true;
            }
        }
        double span = pe.getSpan();

        // The span is twice the larger near or far size ratio from ProjectedExtent, compared here
        // against the same threshold the scoring modes use.
        return span >= threshold;
    }

    @Override
    @Nullable
    public Sample filterRecord(OctreeNode n) {
        Sample r = super.filterRecord(n);

        // Records with zero weight are dropped and reported as null.
        if (r != null && r.weight != 0)
            return r;
        return null;
    }

    @Override
    public Filter3 withOffset(Options2 offset, Matrix4 pose) {
        // The given pose is concatenated with the offset transform between the current options and
        // the new ones. The new node's outer frustum is then this node's inner patch under that
        // pose.
        Matrix4 t = AppContext4.current().offsetFor(this.getOptions(), offset);
        pose = Transforms.concat(new Matrix4[] {pose, t});

        ViewFrustum g = new ViewFrustum(innerPatch, pose);
        return new AdaptiveCullNode(g, offset, threshold, bias, filter, mode);
    }
}
