package unnamed;

import java.util.List;

import org.jogamp.vecmath.Tuple3d;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;
import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * The axis of a chain of circle centres (the slices of one cylinder or pipe run): a least-squares line through the
 * centres, as a frame whose origin is their centroid and whose z axis is the line's direction (the eigenvector of
 * the largest eigenvalue of their scatter), pointing from the first centre towards the last.
 */
public final class ChainFinder {

	private ChainFinder() {
	}

	/** The axis frame of the centres, or null for fewer than two distinct ones. */
	public static Transform fitTransform(List<? extends Tuple3d> centers) {
		// Null or fewer than two centres give no axis.
		if (centers == null || centers.size() < 2)
			return null;
		int n = centers.size();
		double cx = 0, cy = 0, cz = 0;
		for (Tuple3d c : centers) {
			cx += c.x;
			cy += c.y;
			cz += c.z;
		}
		cx /= n;
		cy /= n;
		cz /= n;
		// The sum of outer products of the offsets is symmetric, so its eigenvalues are real.
		double[][] scatter = new double[3][3];
		for (Tuple3d c : centers) {
			double[] d = { c.x - cx, c.y - cy, c.z - cz };
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
					scatter[i][j] += d[i] * d[j];
		}
		EigenvalueDecomposition eigen = new Matrix(scatter).eig();
		double[] values = eigen.getRealEigenvalues();
		int largest = 0;
		for (int i = 1; i < 3; i++)
			if (values[i] > values[largest])
				largest = i;
		// A largest eigenvalue this small means the centres coincide and have no direction; the
		// negated test also rejects NaN.
		if (!(values[largest] > 1e-18))
			return null;
		Matrix vectors = eigen.getV();
		DoubleVector3 axis = new DoubleVector3(vectors.get(0, largest), vectors.get(1, largest), vectors.get(2, largest));
		Tuple3d first = centers.get(0);
		Tuple3d last = centers.get(n - 1);
		// An eigenvector's sign is arbitrary; flip it to point from the first centre towards the
		// last.
		if (axis.x * (last.x - first.x) + axis.y * (last.y - first.y) + axis.z * (last.z - first.z) < 0)
			axis.negate();
		axis.normalize();
		Transform frame = new Transform();
		frame.setOrigin(new DoublePoint3(cx, cy, cz));
		frame.setNormal(axis, false);
		return frame;
	}

	/**
	 * The axis frame of the positions gathered so far (a list of points: a cylinder's two ends, then the centres a cut
	 * found beyond one of them), its axis pointing from their centroid towards the last one, the way the cut went.
	 */
	@SuppressWarnings("unchecked")
	public static Transform combine(List<?> positions) {
		// Each element must be a Tuple3d, or the cast fails where it is read.
		Transform frame = fitTransform((List<? extends Tuple3d>) positions);
		// fitTransform aims first to last; here the axis must aim from the centroid at the last
		// position, so it may flip again.
		if (frame != null && frame.projectAlong((Tuple3d) positions.get(positions.size() - 1)) < 0) {
			DoubleVector3 axis = frame.getAxis();
			axis.negate();
			frame.setNormal(axis, false);
		}
		return frame;
	}
}
