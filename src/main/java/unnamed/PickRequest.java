package unnamed;

/**
 * What a pick in a view asks for: the ray, how far along it and with which focal length points are
 * taken, the pick's flags and type (2: automatic, the nearest visible point), and the scope, mode and
 * tag of the point filter it applies.
 */
public class PickRequest {

	public final PickRay ray;
	/**
	 * How far along the ray points are taken.
	 */
	public final double range;
	public final double focalLength;
	public final int flags;
	/**
	 * A value of 2 asks for the nearest visible point.
	 */
	public final int type;
	public final Object filterScope;
	public final Object filterMode;
	/**
	 * Handed on with the request and not read here.
	 */
	public final Object tag;

	public PickRequest(PickRay ray, double range, double focalLength, int flags, int type, Object filterScope,
			Object filterMode, Object tag) {
		this.ray = ray;
		this.range = range;
		this.focalLength = focalLength;
		this.flags = flags;
		this.type = type;
		this.filterScope = filterScope;
		this.filterMode = filterMode;
		this.tag = tag;
	}
}
