package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;
import geom.Point2;

import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * A level-of-detail filter over the octree tiles of a point cloud: which tiles a view keeps ({@link #test}),
 * with what weight ({@link #applyAsDouble}), and the sample a kept tile gives ({@link #filterRecord}). A filter
 * can be derived for other levels or moved into another frame. The inflation, shared by all filters, widens the
 * tiles' bounds before the visibility test.
 */
public interface Filter3 extends Predicate<OctreeNode>, ToDoubleFunction<OctreeNode>, EvalContext {

	/** @return how the filter decides which tiles are seen */
	Quality getMode();

	/** @return the view's opening angles (x, y) in radians */
	Point2 getExtent();

	/** @return the same filter for the given levels and mode, or null when it cannot be derived */
	Filter3 derive(IntRange layerRange, Quality mode);

	/** @return the same filter seen from another frame, moved by the pose */
	Filter3 withOffset(Options2 offset, Matrix4 pose);

	/** @return the sample the tile gives, or null when the filter drops it */
	Sample filterRecord(OctreeNode node);

	/** @return the sample of a tile, or null when it is not a tile or the filter drops it */
	default Sample apply(Object node) {
		// Objects that are not tiles give null without being filtered.
		return node instanceof OctreeNode tile ? filterRecord(tile) : null;
	}

	/** @see #apply(Object) */
	default Sample sampleFor(Object node) {
		return apply(node);
	}

	/** @return the mode a new filter takes */
	static Quality defaultMode() {
		return Quality.PROJECT_BB_BERNARD;
	}

	/** @return how much wider than the view a new filter's inner patch opens, as a share of its area */
	static double defaultBias() {
		return 0.1;
	}

	/** @return the share by which the tiles' bounds are widened before the visibility test */
	static double getInflate() {
		return AbstractCullNode.inflate;
	}

	static void setInflate(double inflate) {
		// A negative inflation is raised to 0, so tile bounds are never shrunk. The value is
		// shared, so it changes every filter at once.
		AbstractCullNode.inflate = Math.max(0, inflate);
	}

	/**
	 * A filter for what the canvas shows now.
	 *
	 * @param options   frame of the cloud, null for world coordinates
	 * @param host      the canvas whose camera the filter follows
	 * @param levels    levels the filter keeps, null for all
	 * @param threshold smallest projected span (radians) of a kept tile
	 */
	static Filter3 create(Options2 options, AppearanceFactory host, IntRange levels, double threshold, Quality mode) {
		DoubleVector3 direction = new DoubleVector3();
		DoublePoint3 eye = new DoublePoint3();
		DoubleVector3 up = new DoubleVector3();
		host.getCamera(direction, eye, up, options);
		double half = host.getFieldOfView() / 2;
		// Both sizes count as at least 1, so a canvas that is not laid out yet does not divide by
		// zero. An 800x600 canvas gives 0.75.
		double aspect = (double) Math.max(1, host.getHeight()) / Math.max(1, host.getWidth());
		// The vertical half angle comes from the horizontal one by way of its tangent: 45 degrees
		// with aspect 0.75 gives atan(0.75), about 36.9 degrees. Near 0 and far infinity mean no
		// depth clipping.
		ViewFrustum view = new ViewFrustum(eye, up, direction, half, Math.atan(Math.tan(half) * aspect), 0,
				Double.POSITIVE_INFINITY);
		return new AdaptiveCullNode(view, options, threshold, levels, mode == null ? defaultMode() : mode, null);
	}
}
