package unnamed;

import java.util.List;
import java.util.Map;

import app.render.IsolationMode;

/**
 * Checks a shape a worker built against the cloud it was built from: the shape stands when the cloud shown has points
 * inside it (with exclude: points left outside it).
 */
public final class RouteValidator {

	private RouteValidator() {
	}

	/**
	 * Clips the scene by the shape for a moment (isolating it, or excluding it with exclude), collects the points of
	 * the shapes the scene's index finds at the level mode, and tells whether any were found.
	 *
	 * @param options  the route's options (not read by the check)
	 * @param feedback the worker whose progress the collection advances, or null
	 * @param scan     the cache of shapes already read, or null
	 * @param name     the shape's name (not read by the check)
	 */
	public static boolean validate(Node7 shape, Item3 scene, Object options, boolean exclude, ProgressWorker feedback,
			int mode, Map<CachedShape, CachedShape> scan, String name) {
		// A null shape or scene fails without touching the scene.
		if (shape == null || scene == null)
			return false;
		// The shape is added before collecting and removed in finally, so the scene is restored
		// even when collecting throws.
		scene.add(shape, shape.getCampaign(), exclude ? IsolationMode.EXCLUDE : IsolationMode.ISOLATE);
		List<PointState> points;
		try {
			points = CloudUtils.collectFromScene(scene, shape.getCampaign(), mode, feedback, 0, p -> p, scan);
		} finally {
			scene.remove(shape);
		}
		// A null result counts as no points found, so the shape fails.
		return points != null && !points.isEmpty();
	}
}
