package unnamed;

import geom.DoublePoint3;

/**
 * Finds where something dropped on a view lands: the point of the view's scene under the mouse
 * (PickSupport.pick), for a document being imported.
 */
public final class Scheduler {

	private Scheduler() {
	}

	/**
	 * The point of the scene under (x, y) of the canvas, picked against the reference document (its edges, vertices
	 * and handles) with the given tolerance; null when nothing is under the mouse.
	 */
	public static PickResult pick(int x, int y, DocumentImporter document, Document3 reference, AppearanceFactory canvas,
			boolean fullProbe, boolean includeMetadata, double tolerance, boolean skipPartitions) {
		final Annotation picked = PickSupport.pick(x, y, canvas, reference, fullProbe, includeMetadata, false, 1.0, tolerance,
				null, skipPartitions);
		// A hit without a point of its shape counts as nothing under the mouse.
		final DoublePoint3 point = picked != null ? picked.getShape() : null;
		if (point == null) {
			return null;
		}
		// Only the point is kept; the other two fields are null and 0.0.
		return new PickResult(new BasePoint(point), null, 0.0);
	}
}
