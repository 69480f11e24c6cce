package unnamed;

/** A tile's point that keeps its index in the tile (a view rendered with point ids records it per pixel). */
public class IndexedPoint extends SurfacePoint {

    public IndexedPoint(SurfacePoint point) {
        // Only the position and the index of the given point are taken over.
        super(point.getPosition(), point.getIndex());
    }
}
