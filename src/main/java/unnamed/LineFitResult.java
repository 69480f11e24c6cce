package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** A line fitted to points of a plane: the centre of the points and the main and cross axes of their spread (z = 0). */
public class LineFitResult {
	/**
	 * Set once and public; the axes have unit length only when the fit was not scaled.
	 */
	public final DoublePoint3 origin;
	public final DoubleVector3 firstAxis;
	public final DoubleVector3 secondAxis;

	public LineFitResult(DoublePoint3 origin, DoubleVector3 firstAxis, DoubleVector3 secondAxis) {
		this.origin = origin;
		this.firstAxis = firstAxis;
		this.secondAxis = secondAxis;
	}
}
