/*
 * Samples a circular arc in the XY plane, at the mean of two radii, and builds the data for a tube
 * bent along that arc. The arc is cut into stations spaced by the increment, with the last station
 * snapped to the exact end angle. For each station, build stores a ring of points and normals
 * around the arc point, ring by ring, sides entries per ring. ElbowData.toMesh relies on that
 * layout.
 */
package unnamed;

import geom.FloatPoint3;
import geom.FloatVector3;

import java.util.ArrayList;
import java.util.List;

public class ElbowBuilder
{
	/**
	 * Returns one point per station from angle 0 to angle; e.g. angle 1.57 and increment 0.1
	 * truncate to 15 segments, so 16 points, the last at exactly 1.57, leaving a final gap of
	 * about 0.17.
	 */
	public static List<FloatPoint3> arcPoints(float angle, float radius1,
			float radius2, float increment)
	{
		List<FloatPoint3> points = new ArrayList<FloatPoint3>();

		// Unless disabled, the loop runs its first pass before checking its bound.
		boolean disabled = CurveUtils.isDisabled();
		int segments = (int)(angle / increment);
		float centerRadius = (radius1 + radius2) / 2.0f;
		for (int i = 0; i <= segments || (!disabled && i == 0); i++)
		{
			double theta = i * increment;
			// Snapping the last station to angle keeps the arc ending where asked even when angle
			// is not a multiple of increment.
			if (i == segments)
				theta = angle;
			float cosTheta = (float)Math.cos(theta);
			float sinTheta = (float)Math.sin(theta);

			points.add(new FloatPoint3(centerRadius * cosTheta, centerRadius * sinTheta, 0));
		}
		return points;
	}

	/** The points of the arc through the middle of the tube (as {@link #arcPoints}). */
	public static List<FloatPoint3> buildPoints(float angle, float radius1, float radius2, float increment)
	{
		return arcPoints(angle, radius1, radius2, increment);
	}

	/** Generates an arc of the torus, where 'angle' determines arc size.
	 * 
	 * @param angle 2*PI creates a full circle.
	 * @param radius1 current radius, inner
	 * @param radius2 current radius, outer
	 * @param increment radians
	 */
	public static ElbowData build(float angle, float radius1, float radius2, int sides, float increment)
	{
		ElbowData elbowData = new ElbowData();
		elbowData.sides = sides;

		// Unless disabled, each loop runs its first pass before checking its bound.
		boolean disabled = CurveUtils.isDisabled();
		elbowData.segments = (byte)(angle / increment);
		// An angle smaller than increment truncates to 0 segments; raising it to 1 still gives two
		// rings, one at 0 and one at angle.
		if (elbowData.segments <= 0)
			elbowData.segments = 1;

		// radius1 2 and radius2 4 give a tube radius of 1 around a center circle of radius 3.
		elbowData.tubeRadius = (radius2 - radius1) / 2.0f;
		elbowData.centerRadius = (radius2 + radius1) / 2.0f;

		// Each of the segments + 1 stations holds sides points and normals, stored at index
		// station * sides + side.
		elbowData.points = new FloatPoint3[(elbowData.segments + 1) * sides];
		elbowData.normals = new FloatVector3[(elbowData.segments + 1) * sides];
		elbowData.pointCount = (elbowData.segments + 1) * sides;
		// e.g. 2 segments and 8 sides give 8 + 8 + 32 = 48.
		elbowData.faceCount = sides + sides + elbowData.segments * sides * 2;
		double fullArea = 39.47841760435743 * elbowData.tubeRadius * elbowData.centerRadius;
		double fullVolume = 19.739208802178716 * elbowData.tubeRadius * elbowData.tubeRadius * elbowData.centerRadius;
		// Both totals are scaled by the fraction of a full turn the arc covers, so angle PI gives
		// half of each.
		elbowData.area = (float)(angle / (Math.PI * 2) * fullArea);
		elbowData.volume = (float)(angle / (Math.PI * 2) * fullVolume);
		FloatVector3 axis = VectorMath.zAxis();
		for (int i = 0; i <= elbowData.segments || (!disabled && i == 0); i++)
		{
			double theta = i * increment;
			if (i == elbowData.segments)
				theta = angle;

			float cosTheta = (float)Math.cos(theta);
			float sinTheta = (float)Math.sin(theta);

			// tAxis lies in the XY plane at right angles to the radial direction (cosTheta,
			// sinTheta, 0); it becomes the start and end normal, and its cross with axis gives the
			// second direction of the ring's plane.
			FloatVector3 tAxis = new FloatVector3(sinTheta, -cosTheta, 0);
			FloatVector3 otherAxis = VectorMath.cross(axis, tAxis);
			FloatPoint3 pos = new FloatPoint3(elbowData.centerRadius * cosTheta, elbowData.centerRadius * sinTheta, 0);
			if (i == 0)
			{
				elbowData.startPoint = new FloatPoint3(pos);
				elbowData.startNormal = new FloatVector3(tAxis);
			}
			if (i == elbowData.segments)
			{
				elbowData.endPoint = new FloatPoint3(pos);
				elbowData.endNormal = new FloatVector3(tAxis);
			}

			float[] sins = new float[sides];
			float[] coss = new float[sides];

			// The angles start at -PI and step 2*PI/sides, covering a full turn without repeating
			// the first point; sides 4 gives -PI, -PI/2, 0, PI/2.
			float start = -(float)Math.PI;
			float inc = (float)Math.PI * 2.0f / sides;
			for (int j = 0; j < sides || (!disabled && j == 0); j++)
			{
				sins[j] = (float)Math.sin(start);
				coss[j] = (float)Math.cos(start);
				start += inc;
			}
			for (int j = 0; j < sides || (!disabled && j == 0); j++)
			{
				// The normal has the same direction as the point's offset from pos, so it points
				// from the tube's center line out through that point.
				FloatVector3 normal = new FloatVector3();
				normal.x = coss[j] * otherAxis.x + sins[j] * axis.x;
				normal.y = coss[j] * otherAxis.y + sins[j] * axis.y;
				normal.z = coss[j] * otherAxis.z + sins[j] * axis.z;
				normal.normalize();
				elbowData.normals[i * sides + j] = normal;
				FloatPoint3 point = new FloatPoint3();
				point.x = pos.x + elbowData.tubeRadius * (coss[j] * otherAxis.x + sins[j] * axis.x);
				point.y = pos.y + elbowData.tubeRadius * (coss[j] * otherAxis.y + sins[j] * axis.y);
				point.z = pos.z + elbowData.tubeRadius * (coss[j] * otherAxis.z + sins[j] * axis.z);
				elbowData.points[i * sides + j] = point;
			}
		}
		return elbowData;
	}
}
