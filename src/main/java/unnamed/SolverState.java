/*
 * Mutable holder for one solver run's point, root vectors, coefficients, counters and callback
 * box.
 */
package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;

public class SolverState {
	public DoublePoint3 finder;
	public DoubleVector3[] roots;
	public double[] coefficients;
	public int rootCount;
	public int index;
	public BoundingBox2 callback = null;

	SolverState() {

	}
}
