package unnamed;

import geom.DoublePoint3;
import geom.Matrix4;
import geom.Point2;

/**
 * A cull filter that sees all around its position: it keeps every tile with valid bounds that lies within the
 * limiting depth of the position (no limit when the depth is not positive), each with the full weight. The
 * renderer falls back to it where a view's opening is too wide for a projection.
 */
public class PlanarLayer extends AbstractCullNode {
	private final Quality mode;

	/** @param depth the limiting depth: the largest distance of a kept tile from the position */
	public PlanarLayer(DoublePoint3 position, Options2 options, double depth) {
		// The default mode projects bounding boxes (PROJECT_BB).
		this(position, options, depth, Quality.PROJECT_BB);
	}

	public PlanarLayer(DoublePoint3 position, Options2 options, double depth, Quality mode) {
		super(position, options, depth);
		this.mode = mode;
	}

	@Override
	public Quality getMode() {
		return mode;
	}

	/** The opening it sees: a full turn across and a half turn up. */
	@Override
	public Point2 getExtent() {
		// A full sphere of directions, 2π across and π up, so no tile is ever culled by direction.
		return new Point2(2 * Math.PI, Math.PI);
	}

	@Override
	public Filter3 derive(IntRange layerRange, Quality mode) {
		// The layer range is ignored; only the mode changes.
		return new PlanarLayer(viewPosition, getOptions(), threshold, mode);
	}

	/** The same filter at its position moved by the pose, in the given frame. */
	@Override
	public Filter3 withOffset(Options2 offset, Matrix4 pose) {
		// Works on a copy, so the pose never moves this filter's own position.
		DoublePoint3 moved = new DoublePoint3(viewPosition);
		if (pose != null) {
			pose.transform(moved);
		}
		// The given options replace this filter's own options.
		return new PlanarLayer(moved, offset, threshold, mode);
	}

	@Override
	protected boolean isVisibleTo(OctreeNode node) {
		BoundingBox2 bounds = node.getBounds();
		// With a threshold of 50, a tile whose bounds lie 40 away is kept and one 60 away is
		// dropped. Zero or less keeps every tile.
		return threshold <= 0 || bounds.distanceTo(viewPosition) <= threshold;
	}

	@Override
	public boolean test(OctreeNode node) {
		// The base test runs first; the depth check only follows if it passes.
		return super.test(node) && isVisibleTo(node);
	}

	@Override
	public double applyAsDouble(OctreeNode node) {
		// The weight is all or nothing: 1 for a kept tile, 0 otherwise.
		return test(node) ? 1 : 0;
	}
}
