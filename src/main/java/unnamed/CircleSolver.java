package unnamed;

import java.util.List;

import geom.DoubleVector3;

/**
 * Finds the axis of a cone of directions: points (taken as directions from the origin) that lie on a
 * circle of the unit sphere all make the same angle with its axis. The axis is searched as two angles
 * (polar theta, azimuth phi) from a start in the upper bounds; the residual (variance of the cosines to
 * the axis) is kept as the maximum, so a small maximum means the points fit a circle.
 */
public class CircleSolver extends AbstractParameterSet {
	private final double initialStep;

	public CircleSolver(double step) {
		// A step of zero or below falls back to 0.1, in radians for both angles.
		this.initialStep = step > 0 ? step : 0.1;
		setStep(this.initialStep);
		allocate(2);
	}

	/** The unit direction of the angles (theta from +z, phi around it). */
	public static DoubleVector3 pointFromParams(double[] params) {
		double theta = params[0], phi = params[1];
		// Example: theta 0 gives +z whatever phi is; theta pi/2 with phi 0 gives +x.
		return new DoubleVector3(Math.sin(theta) * Math.cos(phi), Math.sin(theta) * Math.sin(phi), Math.cos(theta));
	}

	@Override
	public int parameterCount() {
		return 2;
	}

	/**
	 * Fits the axis to the points, starting from the upper bounds (theta, phi). cosines, when not null and
	 * long enough, receives each point's cosine to the fitted axis.
	 */
	public void fit(List<PointState> points, Object unused, double[] cosines) {
		// Starts from the first two upper bounds, or from theta 0, phi 0 (+z) when they are
		// missing or short. Cloning keeps the search off the stored array.
		double[] best = upperBounds != null && upperBounds.length >= 2 ? upperBounds.clone() : new double[] { 0, 0 };
		double bestCost = cost(points, best);
		double s = initialStep;
		// Pattern search: try ±s on each angle and keep any better point. s is halved only after a
		// round with no gain. Example: a start step of 0.1 takes about 27 halvings to fall below
		// 1e-9.
		while (s > 1e-9) {
			boolean improved = false;
			for (int i = 0; i < 2; i++)
				for (int sign = -1; sign <= 1; sign += 2) {
					double[] trial = best.clone();
					trial[i] += sign * s;
					double c = cost(points, trial);
					// Only a strictly lower cost counts, so equal costs cannot keep the step from
					// halving.
					if (c < bestCost) {
						bestCost = c;
						best = trial;
						improved = true;
					}
				}
			if (!improved)
				s /= 2;
		}
		// The angles are kept as upper bounds and the cost as maximum; getParameters and getError
		// read them back from there.
		setUpperBounds(best);
		setMaximum(bestCost);
		setCount(points.size());
		if (cosines != null) {
			DoubleVector3 axis = pointFromParams(best);
			// Fills only as many cosines as both the points and the array allow.
			for (int i = 0; i < points.size() && i < cosines.length; i++)
				cosines[i] = cosine(points.get(i), axis);
		}
	}

	private static double cosine(PointState p, DoubleVector3 axis) {
		double len = Math.sqrt(p.getX() * p.getX() + p.getY() * p.getY() + p.getZ() * p.getZ());
		// A point at the origin has no direction, so it counts as cosine 0.
		if (len == 0)
			return 0;
		return (p.getX() * axis.x + p.getY() * axis.y + p.getZ() * axis.z) / len;
	}

	/** Variance of the cosines of the points to the axis of the angles. */
	private static double cost(List<PointState> points, double[] params) {
		// With no points every trial costs infinity. None is better, so the step just halves down.
		if (points.isEmpty())
			return Double.POSITIVE_INFINITY;
		DoubleVector3 axis = pointFromParams(params);
		double sum = 0, sum2 = 0;
		for (PointState p : points) {
			double c = cosine(p, axis);
			sum += c;
			sum2 += c * c;
		}
		double mean = sum / points.size();
		// Variance as E[c^2] - E[c]^2. Rounding can make this slightly negative, hence the floor
		// at 0. Example: cosines 0.5 and 0.7 give 0.37 - 0.36 = 0.01.
		return Math.max(0, sum2 / points.size() - mean * mean);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void accumulate(PointState point, double[] params, double[] scratch, List gradient, double[][] hessian) {
		DoubleVector3 axis = pointFromParams(params);
		gradient.add(cosine(point, axis));
		double[] p = { point.getX(), point.getY(), point.getZ() };
		for (int i = 0; i < hessian.length && i < 3; i++)
			for (int j = 0; j < hessian.length && j < 3; j++)
				hessian[i][j] += p[i] * p[j];
	}

	@Override
	public double[] getParameters() {
		return upperBounds;
	}

	@Override
	public double getError() {
		return maximum;
	}
}
