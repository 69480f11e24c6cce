package unnamed;

import geom.Matrix4;

/**
 * The cloud a background worker looks at while it builds shapes (cylinders, caps): an {@link Item3} of the worker's
 * model whose isolate/exclude volumes the worker sets and takes off as it goes.
 */
public class WorkerCloud extends Item3 {

	public WorkerCloud(ProjectContent source, Matrix4 matrix, boolean visible, String name) {
		// Everything is passed unchanged to Item3; no state of its own is added.
		super(source, matrix, visible, name);
	}
}
