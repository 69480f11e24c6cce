package unnamed;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import annotations.NotNull;
import annotations.Nullable;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix2;
import geom.Matrix3;
import geom.Matrix4;
import geom.Point2;
import geom.Point3;
import geom.Vector2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.BiPredicate;

import org.jogamp.vecmath.Tuple3d;

/**
 * Fit 3D points to an ellipsoid or a sphere
 *
 */
public class EllipsoidFitter {
	public static boolean solve(double[][] A, double[] b, double[] x) {
		int n = b.length;
		int i, j, k, max;
		double m, t;

		for(int j2 = 0; j2 < n; j2++) {
			max = j2;

			for(i = j2 + 1; i < n; i++) {
				if(Math.abs(A[i][j2]) > Math.abs(A[max][j2])) {
					max = i;
				}
			}

			/* swap row in A matrix */
			double rtmp[] = A[j2];

			A[j2] = A[max];
			A[max] = rtmp;

			/* and corresponding entry in b matrix */
			t = b[j2];
			b[j2] = b[max];
			b[max] = t;

			if(Math.abs(A[j2][j2]) <= Config.epsilon) {
				return (false);   /* matrix is singular for machine precision */
			}

			for(k = j2 + 1; k < n; k++) {
				m = A[k][j2] / A[j2][j2];  /* multiplier */
				b[k] -= m * b[j2];

				for(j = j2; j < n; j++) {
					A[k][j] -= m * A[j2][j];
				}
			}
		}

		/* back substitution */
		for(i = n - 1; i >= 0; i--) {
			t = 0;

			for(j = i + 1; j < n; j++) {
				t += A[i][j] * x[j];
			}

			x[i] = (b[i] - t) / A[i][i];
		}

		return (true);   /* success */
	}

	/**
	 * Fit a point vector to a sphere or ellipsoid
	 *
	 * @param points the vector of points to fit
	 * @param weights a flag if this point should be used for the estimation or not
	 *
	 * @return an object containing a center and eigen vectors for the canonic axes system
	 *
	 */
	public static SolverState fit(List<?> points, short[] weights) {
		SolverState result = new SolverState();
		double[] center = new double[3];

		// calculate center
		VectorStats.averageComponents(points, weights, center);

		result.finder = new DoublePoint3(center[0], center[1], center[2]);

		Matrix covarianceMatrix = covarianceMatrix(points, weights, center);
		EigenvalueDecomposition solver = covarianceMatrix.eig();
		Matrix D = solver.getD();

		result.coefficients = new double[3];

		for(int i = 0; i < 3; i++) {
			result.coefficients[i] = D.get(i, i);
		}

		double lowest = Double.POSITIVE_INFINITY;
		double highest = Double.NEGATIVE_INFINITY;

		for(int i = 0; i < 3; i++) {
			/* find min */
			if(result.coefficients[i] < lowest) {
				lowest = result.coefficients[i];
				result.rootCount = i;
			}

			/* find max */
			if(result.coefficients[i] > highest) {
				highest = result.coefficients[i];
				result.index = i;
			}
		}

		Matrix V = solver.getV();

		// eigen vectors as the axes
		result.roots = new DoubleVector3[3];

		for(int i2 = 0; i2 < 3; i2++) {
			result.roots[i2] = new DoubleVector3(
			    V.get(0, i2),
			    V.get(1, i2),
			    V.get(2, i2));

			result.roots[i2].normalize();
		}

		Transform t = new Transform();

		t.setOrigin((Tuple3d)result.finder);
		t.setAxes(result.roots[0], result.roots[1], false, false);

		result.callback = new BoundingBox2();
		result.callback.compute(points, weights);

		return result;
	}

	/**
	 * Find the error of the points to the axis of an ellipsoid fit
	 *
	 * @param points the points to fit to
	 * @param weights point weights (1 use for fit, 0 ignore)
	 * @param squareDistances reception array for sqaure errors for all points
	 * @param axis the normal vector of the axis the points are compared to will be set here
	 * @param center output for the barycenter of the point cloud
	 *
	 * @return the mean square distance of the points to the axis
	 *
	 */
	public static double meanError(
	    List<?> points,
	    short weights[],
	    double[] squareDistances,
	    double[] axis,
	    double[] center) {
		// calculate center
		VectorStats.averageComponents(points, weights, center);

		Matrix covarianceMatrix = covarianceMatrix(points, weights, center);

		EigenvalueDecomposition solver = covarianceMatrix.eig();
		Matrix D = solver.getD();

		// selection of the eigen vector
		double[] fittings = new double[3];

		for(int i = 0; i < 3; i++) {
			fittings[i] = D.get(i, i);
		}

		int index = 0;
		double lowest = fittings[0];

		if(fittings[1] < lowest) {
			lowest = fittings[1];
			index = 1;
		}

		if(fittings[2] < lowest) {
			lowest = fittings[2];
			index = 2;
		}

		Matrix V = solver.getV();

		for(int i2 = 0; i2 < 3; i2++) {
			axis[i2] = V.get(i2, index);
		}

		DoubleVector3 axe = new DoubleVector3(axis[0], axis[1], axis[2]);

		axe.normalize();

		// accumulate errors
		BiPredicate func = CollectionUtil.pointAccessor(points);

		if(func == null) {
			return Double.POSITIVE_INFINITY;
		}

		final BiPredicate myFunc = func;
		final double[] d = new double[3];
		final Collector z = new Collector(0);
		Collector a = new Collector(0);
		final DoubleHolder result = new DoubleHolder(0.0);

		points.forEach(p -> {
			if(myFunc.test(p, d) && ((weights == null) ||
			(weights[a.get()] == 1))) {
				// dist-square between axe and p
				double dist = Distances.pointLineDistance(
				    d[0],
				    d[1],
				    d[2],
				    center[0],
				    center[1],
				    center[2],
				    axe.x,
				    axe.y,
				    axe.z);

				dist *= dist;

				if(squareDistances != null) {
					squareDistances[a.get()] = dist;
				}

				result.setValue(result.getValue() + dist);

				z.increment();
			}

			a.increment();
		});

		if(z.get() == 0) {
			return Double.POSITIVE_INFINITY;
		}

		return result.getValue() / z.get();
	}

	/**
	 * Calculate the covariance martrix for a point cloud
	 *
	 * @param points the array of points to test
	 * @param weights a flag if this point should be used for the estimation or not
	 * @param center the center of the cluster
	 *
	 * @return the covariance matrix, or null if the points can't be read
	 *
	 */
	private static Matrix covarianceMatrix(
	    List<?> points, final short[] weights,
	    double[] center) {
		BiPredicate func = CollectionUtil.pointAccessor(points);

		if(func == null) {
			return null;
		}

		final BiPredicate myFunc = func;
		final double outX = center[0];
		final double outY = center[1];
		final double outZ = center[2];
		final double[][] data = new double[3][3];

		for(int i = 0; i < 3; i++) {
			for(int i2 = 0; i2 < 3; i2++) {
				data[i][i2] = 0.0;
			}
		}

		final Collector z = new Collector(0);
		Collector a = new Collector(0);
		final double[] d = new double[3];

		points.forEach(v -> {
			if(myFunc.test(v, d) && ((weights == null) ||
			(weights[a.get()] == 1))) {
				double dx = d[0] - outX;
				double dy = d[1] - outY;
				double dz = d[2] - outZ;

				data[0][0] += dx * dx;
				data[0][1] += dx * dy;
				data[0][2] += dx * dz;

				data[1][1] += dy * dy;
				data[1][2] += dy * dz;

				data[2][2] += dz * dz;

				z.increment();
			}

			a.increment();
		});

		data[1][0] = data[0][1];
		data[2][0] = data[0][2];
		data[2][1] = data[1][2];

		for(int i = 0; i < 3; i++) {
			for(int i2 = 0; i2 < 3; i2++) {
				data[i][i2] /= (double) z.get();
			}
		}

		Matrix covarianceMatrix = new Matrix(data);

		return covarianceMatrix;
	}

	/**
	 * Create a {@link Matrix} from a 3x3 Matrix2<br>
	 *
	 * @param m the matrix to be converted
	 * @return the {@link Matrix}
	 */
	public static Matrix toMatrix(@NotNull Matrix2 m) {
		double[][] p = new double[3][3];

		p[0][0] = m.m00;
		p[0][1] = m.m01;
		p[0][2] = m.m02;
		p[1][0] = m.m10;
		p[1][1] = m.m11;
		p[1][2] = m.m12;
		p[2][0] = m.m20;
		p[2][1] = m.m21;
		p[2][2] = m.m22;

		return new Matrix(p);
	}

	/**
	 * Create a {@link Matrix} from a 3x3 Matrix3<br>
	 *
	 * @param m the matrix to be converted
	 * @return the {@link Matrix}
	 */
	public static Matrix toMatrix(@NotNull Matrix3 m) {
		double[][] p = new double[3][3];

		p[0][0] = m.m00;
		p[0][1] = m.m01;
		p[0][2] = m.m02;
		p[1][0] = m.m10;
		p[1][1] = m.m11;
		p[1][2] = m.m12;
		p[2][0] = m.m20;
		p[2][1] = m.m21;
		p[2][2] = m.m22;

		return new Matrix(p);
	}

	/**
	 * Internal helper function to create test data
	 *
	 * @param num amount of points in x direction
	 * @param size amount of points in y direction
	 * @param noise size of the noise in z direction
	 */
	private static void generateAndFit(int num, int size, double noise) {
		Log.logger.debug(
		    messages[4]);
		Log.logger.debug(
		    messages[7]);
		Log.logger.debug(
		    messages[3]);

		List<DoublePoint3> points = new ArrayList<>();

		for(int i = 0; i < num; i++) {
			for(int i2 = 0; i2 < size; i2++) {
				points.add(new DoublePoint3(i, i2,
				    (float)(Math.random() - 0.5) * (float)(noise)));
			}
		}

		short[] weights = new short[points.size()];

		for(int i = 0; i < weights.length; i++) {
			weights[i] = 1;
		}

		double[] squareSums = new double[points.size()];
		double[] axis = new double[3];

		double error;

		error = meanError(points, weights, squareSums, axis,
		    new double[3]);

		DoubleVector3 a = new DoubleVector3(axis[0], axis[1], axis[2]);

		Log.logger.debug(
		    messages[2] + a);
		Log.logger.debug(
		    messages[6] + error);
	}

	/**
	 * Run random ellipsoid tests
	 */
	private static void runRandomTrials() {
		double PRECISION = 0.001;
		Random g = new Random(0L);
		List unitSphere = CircleSampler.unitCircle;
		int NUM_TRIALS = 1000000;
		Log.logger.debug(
		    messages[5] + NUM_TRIALS + "");

		for(int i = 0; i < NUM_TRIALS; i++) {
			List points = new ArrayList<>();

			DoubleVector3 n = new DoubleVector3(-1.0 +
			    (2.0 * g.nextDouble()),
			    -1.0 + (2.0 * g.nextDouble()),
			    -1.0 + (2.0 * g.nextDouble()));

			n.normalize();

			Transform transToFrontFace = new Transform();

			transToFrontFace.alignTo((Vector2)n, false);

			Matrix4 q = transToFrontFace.getMatrix();
			double r1 = g.nextDouble();
			double r2 = g.nextDouble();
			double size = g.nextDouble();

			// top disc
			Iterator iterator = unitSphere.iterator();

			while(iterator.hasNext()) {
				Point3 p = (Point3)iterator.next();

				DoublePoint3 point = new DoublePoint3(r1 * p.getX(),
				    r1 * p.getY(), size / 2.0);

				q.transform(point);

				points.add(point);
			}

			// bottom disc
			iterator = unitSphere.iterator();

			while(iterator.hasNext()) {
				Point3 p = (Point3)iterator.next();

				DoublePoint3 point = new DoublePoint3(r2 * p.getX(),
				    r2 * p.getY(), -size / 2.0);

				q.transform(point);

				points.add(point);
			}

			SolverState result = fit(points, (short[])null);

			boolean ok = false;

			for(int j = 0; j < 3; j++) {
				double dot = Distances.dot((Vector2)result.roots[j],
				    (Vector2)n);

				if(Math.abs(dot) > (1.0 - PRECISION)) {
					ok = true;

					break;
				}
			}

			if(!ok) {
				Log.logger.error(messages[0] +
				(i + 1) + messages[8]);
			}
		}

		Log.logger.debug(
		    messages[1]);
	}

	/**
	 * Fit a point vector to a sphere or ellipsoid
	 *
	 * @param points points to fit
	 *
	 * @return center and eigen vectors for the canonic axes system of the best ellipsoid fit
	 *
	 */
	public static Transform fitTransform(List<?> points) {
		return fitTransform(points, (Vector2)null);
	}

	/**
	 * Fit a point vector to a sphere or ellipsoid<br>
	 * Version where the fitting is constrained relative to a given axis direction
	 *
	 * @param points points to fit
	 * @param center the axis direction to constrain the fit to, or null
	 *
	 * @return center and eigen vectors for the canonic axes system of the best ellipsoid fit,
	 *         or null if the points can't be read
	 *
	 */
	public static Transform fitTransform(List<?> points,
	    @Nullable Vector2 center) {
		Transform result = new Transform();

		if(center != null) {
			BiPredicate func = CollectionUtil.pointAccessor(points);

			if(func == null) {
				return null;
			}

			Transform t = new Transform();

			t.alignTo(center, true);

			// get points
			List v = new ArrayList<>();
			double[] p = new double[3];
			double min1 = Double.POSITIVE_INFINITY;
			double max1 = Double.NEGATIVE_INFINITY;

			for(int i = 0; i < points.size(); i++) {
				if(func.test(points.get(i), p)) {
					v.add(new Point2(t.localX(p),
					    t.localY(p)));

					double z = t.localZ(p);

					if(z < min1) {
						min1 = z;
					}

					if(z > max1) {
						max1 = z;
					}
				}
			}

			LineFitResult res = null;

			if((min1 != Double.POSITIVE_INFINITY) &&
			    (max1 != Double.NEGATIVE_INFINITY)) {
				// fit the projected points; we don't care for z
				res = LineFitter.fit(v, false,
				    0.0, 0.0, 0.0, true);
			}

			if((res != null) &&
			    (!CollectionUtil.isInvalid(res.firstAxis)) &&
			    (!(res.firstAxis.length() == 0.0)) &&
			    (!CollectionUtil.isInvalid(res.secondAxis)) &&
			    (!(res.secondAxis.length() == 0.0))) {
				result.setOrigin((Tuple3d)t.toGlobalPoint(res.origin.x, res.origin.y,
				    0.5 * (min1 + max1)));

				result.setAxes(t.toGlobalVector(res.firstAxis.x, res.firstAxis.y, 0.0),
				    t.toGlobalVector(res.secondAxis.x, res.secondAxis.y, 0.0),
				    true, true);

				return result;
			}
		}

		// Give up => unconstrained fit
		SolverState sr = fit(points, (short[])null);

		result.setOrigin((Tuple3d)sr.finder);
		result.setAxes(sr.roots[0], sr.roots[1], true, true);

		return result;
	}

	private static String[] stringTable;
	private static final String[] messages;

	static {
		setStringTable(new String[5]);

		String[] table = new String[9];
		int count = decodeSegments("", '\f', 104, table, 0);

		decodeSegments("", '\u001b', 60, table, count);
		messages = table;
	}

	/**
	 * Decodes the length-prefixed segments of an encoded string into the table.
	 *
	 * @return the next free index of the table
	 */
	private static int decodeSegments(String data, int firstLength, int key, String[] out, int count) {
		int length = data.length();
		int segmentLength = firstLength;
		int pos = -1;

		while(true) {
		    if (data.isEmpty()) return count; // the table is empty: the strings stay unset
			pos++;
			out[count++] = decode(data.substring(pos, pos + segmentLength), key);
			pos += segmentLength;

			if(pos >= length) {
				return count;
			}

			segmentLength = data.charAt(pos);
		}
	}

	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();

		for(int i = 0; i < chars.length; i++) {
			chars[i] = (char)(chars[i] ^ (key ^ keyAt(i)));
		}

		return new String(chars).intern();
	}

	private static int keyAt(int index) {
		switch(index % 7) {
			case 0:
				return 21;
			case 1:
				return 78;
			case 2:
				return 22;
			case 3:
				return 76;
			case 4:
				return 23;
			case 5:
				return 106;
			default:
				return 28;
		}
	}

	public static void setStringTable(String[] table) {
		stringTable = table;
	}

	public static String[] getStringTable() {
		return stringTable;
	}
}
