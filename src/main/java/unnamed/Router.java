package unnamed;

import java.util.List;

import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * Fits a sphere (centre x, y, z and radius) to points, and answers the sphere geometry that {@link SphereObject}
 * asks: whether a point lies inside, where a ray meets the sphere, how a box lies against it, and the start of a fit.
 * The parameters are kept as the upper bounds (x, y, z, radius); the root-mean-square distance of the points to the
 * sphere's surface is kept as the maximum, so a small maximum means the points lie on a sphere.
 */
public class Router extends AbstractParameterSet {
	/** Samples taken along a great circle of the sphere: the point spacing a fit samples the cloud with. */
	private static final int DIVISIONS = 360;
	private static final int MAX_ITERATIONS = 50;
	private static final double TOLERANCE = 1e-9;

	public Router() {
		// Four parameters: centre x, y, z and the radius.
		allocate(4);
	}

	/** Radius of a routed segment when the job's payload gives none. */
	public static final double ROUTE_RADIUS = 0.05;
	/** The widest angle (radians) between the way the view looks and the way to a point the route takes. */
	private static final double ROUTE_CONE = Math.PI / 4;

	/**
	 * Runs a vector job of {@link JobScheduler}: routes a segment from the job's place along the way the view looks at
	 * it ({@link ChainRouter#routeSegment}), adds it to the document of the builder, and tells the scheduler's
	 * listeners how it went ({@link ScaledEffect}, with the segment's length).
	 *
	 * @param payload the radius of the segment (a number), or anything else for {@link #ROUTE_RADIUS}
	 * @return the description of how the route ended
	 */
	public static String route(RenderJob job, List<SettingsBase> items, DoublePoint3 grid, DoubleVector3 extra,
			Campaign source, int type, boolean mirrored, int level, java.nio.file.Path path, Object payload,
			ElementBuilder builder, int threads) {
		ScaledEffect effect = new ScaledEffect(job);
		effect.setPhase(Phase.DETECT);
		Cylinder2 segment = null;
		try {
			// This early return still passes through the finally, so the listeners hear of a
			// failed job; the method then returns null, not a description.
			if (job.isFinished() || grid == null || extra == null) {
				return null;
			}
			effect.setStatus(Status.ONGOING);
			// The ongoing notice goes out before routing; the finally always sends the closing
			// one.
			JobScheduler.notifyListeners(new Job(effect));
			RouteContext context = new RouteContext(job, Config.collectStats, Config.minSpacing, Config.maxSpacing);
			context.setBounds(grid, source);
			context.setItems(items);
			context.basePath = path;
			// A payload that is not a number, or is zero or less, falls back on ROUTE_RADIUS.
			// Example: 0 or the string "0.1" both give 0.05.
			double radius = payload instanceof Number && ((Number) payload).doubleValue() > 0
					? ((Number) payload).doubleValue() : ROUTE_RADIUS;
			segment = ChainRouter.routeSegment(grid, extra, ROUTE_CONE, radius, items, null, source, builder, mirrored,
					level, path, job.label, context.constraints, context.log, "");
			if (segment != null && builder != null && builder.getDocument() != null) {
				builder.getDocument().add(segment);
			}
		} finally {
			// Runs even when routing throws, so the listeners still get the failure before the
			// exception propagates.
			effect.setStatus(segment != null ? Status.DONE_SUCCESS : Status.DONE_FAIL);
			if (segment != null) {
				// The amount reported is the segment's width.
				effect.setAmount(segment.getWidth(false));
				effect.setNode(segment);
			}
			JobScheduler.notifyListeners(new Job(effect));
		}
		return effect.describe(false);
	}

	@Override
	public int parameterCount() {
		return 4;
	}

	@Override
	public double[] getParameters() {
		// The field itself is returned, so changes by the caller change the fit.
		return upperBounds;
	}

	@Override
	public double getError() {
		return maximum;
	}

	/**
	 * Fits a sphere to the points by least squares (x²+y²+z² = 2ax + 2by + 2cz + d). False when there are fewer
	 * than four points or they lie on a plane, so that no sphere is defined.
	 */
	public boolean fit(List<PointState> points) {
		if (points == null || points.size() < 4)
			return false;
		double[][] normal = new double[4][4];
		double[] right = new double[4];
		for (PointState p : points) {
			// Each point gives the row (2x, 2y, 2z, 1) with the value x²+y²+z². The sums build the
			// normal equations AᵀA·s = Aᵀb.
			double[] row = { 2 * p.getX(), 2 * p.getY(), 2 * p.getZ(), 1 };
			double value = p.getX() * p.getX() + p.getY() * p.getY() + p.getZ() * p.getZ();
			for (int i = 0; i < 4; i++) {
				right[i] += row[i] * value;
				for (int j = 0; j < 4; j++)
					normal[i][j] += row[i] * row[j];
			}
		}
		double[] solution = solve(normal, right);
		if (solution == null)
			return false;
		// r² = d + a² + b² + c². Example: centre (1,0,0), radius 2 gives x²+y²+z² = 2x + 3, so a =
		// 1, d = 3 and r² = 4.
		double squared = solution[3] + solution[0] * solution[0] + solution[1] * solution[1] + solution[2] * solution[2];
		// The negated test also rejects NaN.
		if (!(squared > 0) || Double.isInfinite(squared))
			return false;
		double[] params = { solution[0], solution[1], solution[2], Math.sqrt(squared) };
		store(points, params, normal);
		return true;
	}

	/**
	 * Improves a sphere (centre, radius) against the points by Gauss-Newton steps on their distances to its surface.
	 * residuals, when not null and long enough, receives each point's distance to the fitted surface. Null when
	 * there are too few points or the steps do not settle.
	 */
	public static CircleFit refine(DoublePoint3 center, double radius, List<PointState> points, double[] residuals) {
		if (points == null || points.size() < 4)
			return null;
		double[] params = { center.x, center.y, center.z, radius };
		// Declared outside the loop so that the last iteration's matrix is the one stored, built
		// before its step was applied.
		double[][] hessian = new double[4][4];
		// When all 50 steps pass without settling, the last parameters are still returned.
		for (int iteration = 0; iteration < MAX_ITERATIONS; iteration++) {
			hessian = new double[4][4];
			double[] gradient = new double[4];
			for (PointState p : points) {
				double dx = p.getX() - params[0], dy = p.getY() - params[1], dz = p.getZ() - params[2];
				double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
				// A point exactly at the centre has no direction and is skipped.
				if (distance == 0)
					continue;
				double[] jacobian = { -dx / distance, -dy / distance, -dz / distance, -1 };
				double residual = distance - params[3];
				for (int i = 0; i < 4; i++) {
					// The gradient holds -Jᵀr, so solving with JᵀJ yields the Gauss-Newton step.
					gradient[i] -= jacobian[i] * residual;
					for (int j = 0; j < 4; j++)
						hessian[i][j] += jacobian[i] * jacobian[j];
				}
			}
			double[] step = solve(hessian, gradient);
			if (step == null)
				return null;
			double length = 0;
			for (int i = 0; i < 4; i++) {
				params[i] += step[i];
				length += step[i] * step[i];
			}
			// A step that is not finite, or a radius that is zero or less, aborts the fit.
			if (!Double.isFinite(length) || params[3] <= 0)
				return null;
			// The stop test is relative once the radius passes 1. Example: at radius 1000 the
			// steps stop below 1e-6.
			if (Math.sqrt(length) < TOLERANCE * Math.max(1, params[3]))
				break;
		}
		Router result = new Router();
		result.store(points, params, hessian);
		if (residuals != null)
			for (int i = 0; i < points.size() && i < residuals.length; i++)
				residuals[i] = distanceToSurface(points.get(i), params);
		return result;
	}

	private void store(List<PointState> points, double[] params, double[][] matrix) {
		setUpperBounds(params);
		double sum = 0;
		for (PointState p : points) {
			double d = distanceToSurface(p, params);
			sum += d * d;
		}
		// Root mean square of the surface distances. Example: distances 0.1, -0.1, 0.1, -0.1 give
		// 0.1. Both callers pass at least four points, so this never divides by zero.
		setMaximum(Math.sqrt(sum / points.size()));
		setCount(points.size());
		setMatrix(matrix);
	}

	private static double distanceToSurface(PointState p, double[] params) {
		double dx = p.getX() - params[0], dy = p.getY() - params[1], dz = p.getZ() - params[2];
		return Math.sqrt(dx * dx + dy * dy + dz * dz) - params[3];
	}

	/** Gaussian elimination with partial pivoting; null when the system is singular. */
	private static double[] solve(double[][] matrix, double[] right) {
		int n = right.length;
		double[][] a = new double[n][];
		// The matrix and vector are copied, so the caller's arrays stay unchanged; fit goes on to
		// store its normal matrix.
		double[] b = right.clone();
		for (int i = 0; i < n; i++)
			a[i] = matrix[i].clone();
		for (int column = 0; column < n; column++) {
			int pivot = column;
			for (int row = column + 1; row < n; row++)
				if (Math.abs(a[row][column]) > Math.abs(a[pivot][column]))
					pivot = row;
			// The threshold is absolute and does not depend on the matrix's scale.
			if (Math.abs(a[pivot][column]) < 1e-12)
				return null;
			double[] rowSwap = a[column];
			a[column] = a[pivot];
			a[pivot] = rowSwap;
			double valueSwap = b[column];
			b[column] = b[pivot];
			b[pivot] = valueSwap;
			for (int row = column + 1; row < n; row++) {
				double factor = a[row][column] / a[column][column];
				b[row] -= factor * b[column];
				for (int k = column; k < n; k++)
					a[row][k] -= factor * a[column][k];
			}
		}
		double[] x = new double[n];
		for (int row = n - 1; row >= 0; row--) {
			double sum = b[row];
			for (int k = row + 1; k < n; k++)
				sum -= a[row][k] * x[k];
			x[row] = sum / a[row][row];
		}
		return x;
	}

	/** One point's distance to the sphere of the parameters (its gradient term) and its Gauss-Newton Hessian part. */
	@Override
	@SuppressWarnings("unchecked")
	protected void accumulate(PointState point, double[] params, double[] scratch, List gradient, double[][] hessian) {
		double dx = point.getX() - params[0], dy = point.getY() - params[1], dz = point.getZ() - params[2];
		double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (distance == 0)
			return;
		double[] jacobian = { -dx / distance, -dy / distance, -dz / distance, -1 };
		// Adds the signed residual; points at the centre add nothing, so the list can be shorter
		// than the points.
		gradient.add(distance - params[3]);
		// Bounded by both 4 and the matrix size, so a smaller matrix is filled only as far as it
		// reaches.
		for (int i = 0; i < hessian.length && i < 4; i++)
			for (int j = 0; j < hessian.length && j < 4; j++)
				hessian[i][j] += jacobian[i] * jacobian[j];
	}

	/** The parameters a fit of the sphere (centre, radius) starts from. */
	public static double[] sampleBounds(double x, double y, double z, double radius) {
		return new double[] { x, y, z, radius };
	}

	/** The point spacing a fit samples the cloud with around a sphere of the radius. */
	public static double computeDivisions(double radius) {
		// Example: radius 1 gives 2π/360, about 0.01745.
		return 2 * Math.PI * radius / DIVISIONS;
	}

	/** Whether (x, y, z) lies in the sphere of centre (cx, cy, cz). */
	public static boolean isInside(float cx, float cy, float cz, float radius, double x, double y, double z) {
		double dx = x - cx, dy = y - cy, dz = z - cz;
		// A point on the surface counts as inside. The comparison is made in double, so the radius
		// is squared without float rounding.
		return dx * dx + dy * dy + dz * dz <= (double) radius * radius;
	}

	/** Where the ray first meets the sphere (its origin when it starts inside), or null when it misses. */
	public static Record intersect(DoublePoint3 origin, DoubleVector3 direction, DoublePoint3 center, float radius) {
		double ox = origin.x - center.x, oy = origin.y - center.y, oz = origin.z - center.z;
		double a = direction.x * direction.x + direction.y * direction.y + direction.z * direction.z;
		if (a == 0)
			return null;
		double b = 2 * (ox * direction.x + oy * direction.y + oz * direction.z);
		double c = ox * ox + oy * oy + oz * oz - (double) radius * radius;
		double discriminant = b * b - 4 * a * c;
		if (discriminant < 0)
			return null;
		double root = Math.sqrt(discriminant);
		// t is measured in units of the direction's length, because the direction is not
		// normalized.
		double t = (-b - root) / (2 * a);
		// When the near root lies behind the origin, an origin inside (c ≤ 0) is itself the hit;
		// otherwise the far root is taken.
		if (t < 0)
			t = c <= 0 ? 0 : (-b + root) / (2 * a);
		if (t < 0)
			return null;
		MutableBasePoint hit = new MutableBasePoint();
		// The hit is narrowed to float.
		hit.setPosition((float) (origin.x + t * direction.x), (float) (origin.y + t * direction.y),
				(float) (origin.z + t * direction.z));
		return hit;
	}

	/** Whether the sphere and the box share a point. */
	public static boolean intersectsBox(BoundingBox2 box, float x, float y, float z, float radius) {
		// An invalid box never meets the sphere, so classify calls it excluded.
		if (!BoundingBox2.isValid(box))
			return false;
		DoublePoint3 min = box.getMin(), max = box.getMax();
		// Clamping the centre into the box gives the box's nearest point, whose squared distance
		// is then compared with r².
		double dx = x - Math.max(min.x, Math.min(x, max.x));
		double dy = y - Math.max(min.y, Math.min(y, max.y));
		double dz = z - Math.max(min.z, Math.min(z, max.z));
		return dx * dx + dy * dy + dz * dz <= (double) radius * radius;
	}

	/** How the box lies against the sphere: inside it, outside it, or crossing its surface. */
	public static Containment classify(float x, float y, float z, float radius, BoundingBox2 box) {
		if (!intersectsBox(box, x, y, z, radius))
			return Containment.EXCLUDED;
		DoublePoint3 min = box.getMin(), max = box.getMax();
		// Uses the box corner farthest from the centre on each axis. Example: centre 0, radius 2,
		// box [-1,1]³ gives 3 ≤ 4, so the box is included.
		double fx = Math.max(Math.abs(min.x - x), Math.abs(max.x - x));
		double fy = Math.max(Math.abs(min.y - y), Math.abs(max.y - y));
		double fz = Math.max(Math.abs(min.z - z), Math.abs(max.z - z));
		return fx * fx + fy * fy + fz * fz <= (double) radius * radius ? Containment.INCLUDED : Containment.PARTIALLY;
	}
}
