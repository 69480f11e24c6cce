package unnamed;

/**
 * The point copy that tile rasterising works on: the profiler turns every point it reads into one
 * (used as {@code TileRasterizerFactory::new}).
 */
public class TileRasterizerFactory extends BasePoint {
	/**
	 * The read point's state goes to BasePoint's constructor; one instance is made per point.
	 */
	public TileRasterizerFactory(PointState source) {
		super(source);
	}
}
