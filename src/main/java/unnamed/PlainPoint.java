package unnamed;

/** A tile's point taken by its position alone (its index is dropped). */
public class PlainPoint extends SurfacePoint {

    public PlainPoint(SurfacePoint point) {
        // An index of -1 marks that the point carries no index.
        super(point.getPosition(), -1);
    }
}
