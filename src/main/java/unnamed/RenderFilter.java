package unnamed;

import geom.Matrix4;

import java.util.function.Predicate;

/**
 * A point cloud an OpenCL render draws: the root tile of its tree, the campaign that holds it, the frame its points
 * are placed in and its own transform. The render's cull filter is moved into the cloud's frame; the tiles it keeps
 * hand their points to the kernel.
 */
public class RenderFilter {
	private final CachedShape root;
	private final Campaign campaign;
	private final Options2 projector;
	private final Matrix4 transform;

	/**
	 * @param projector the frame the cloud's points are placed by (null: the campaign's)
	 * @param transform the cloud's own transform (null: none)
	 */
	public RenderFilter(CachedShape root, Campaign campaign, Options2 projector, Matrix4 transform) {
		this.root = root;
		this.campaign = campaign;
		// A null projector falls back to the campaign; with both null it stays null.
		this.projector = projector != null ? projector : campaign;
		// Copied, so later changes to the caller's matrix do not move the cloud; null becomes the
		// identity.
		this.transform = transform == null ? Distances.identity() : new Matrix4(transform);
	}

	/** The frame the cloud's points are placed by. */
	public Options2 getProjector() {
		return projector;
	}

	/** The cloud's own transform. */
	public Matrix4 getTransform() {
		// A copy, so callers cannot change the stored transform.
		return new Matrix4(transform);
	}

	/** The frame of the campaign the cloud belongs to (the render layer's transform is given in it). */
	public Options2 getOptions() {
		// Prefers the campaign; the projector only when there is no campaign.
		return campaign != null ? campaign : projector;
	}

	public Campaign getCampaign() {
		return campaign;
	}

	/** The root tile of the cloud's tree. */
	public CachedShape getShape() {
		return root;
	}

	/** The render's cull filter seen from the cloud: moved by its frame and transform (null stays null). */
	public Filter3 adjustFilter(Filter3 filter) {
		return filter == null ? null : filter.withOffset(projector, transform);
	}

	/** The test a point of the tile must pass; null (every point of a kept tile) when no tile is given. */
	public Predicate<SamplePoint> getPointFilter(OctreeNode tile) {
		if (tile == null) {
			return null;
		}
		BoundingBox2 bounds = tile.getBounds();
		// Bounds are read once, when the test is made. A tile without bounds keeps every point.
		return point -> bounds == null || bounds.contains(point.getX(), point.getY(), point.getZ());
	}

	/**
	 * Walks the cloud's tiles depth first; the tiles below one the visitor refuses are skipped.
	 * @return PROJECTION when the cloud has no tree, else SUCCESS
	 */
	public Context2 forEachShape(Predicate<OctreeNode> visitor) {
		if (root == null) {
			// No tree: the visitor is never called.
			return Context2.PROJECTION;
		}
		// Only CachedShape nodes reach the visitor; other nodes count as refused, so the tiles
		// below them are skipped.
		root.visit(node -> node instanceof CachedShape && visitor.test(node));
		return Context2.SUCCESS;
	}
}
