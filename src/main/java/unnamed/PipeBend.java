/*
 * Builds pipe elbows (PipeBend layers) that join pairs of segments whose lines meet near a common
 * corner. buildPipeBends tries every ordered pair of segments through createBendBetween, which
 * asks RoutePlanner.segmentsConflict whether the pair qualifies, picks the end of each segment
 * nearest the lines' intersection and hands the geometry to createBendFromPoints. The resulting
 * BendRecord candidates are filed per segment in PipeNode lists, cut back with findClosestIndices
 * to at most one per segment end, and, when spherical is set, both segments of each kept bend are
 * moved to its trim points. createShape later turns a bend's radii and sweep angle into an Elbow.
 */
package unnamed;

import geom.ClickEvent;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;
import geom.VectorLike;

import java.util.ArrayList;
import java.util.List;

public class PipeBend extends AbstractLayer
{
	/**
	 * Seven-entry name table filled by the static block; entries 5, 0 and 6 are the end names that
	 * createBendBetween stores and that later code compares against.
	 */
	private static final String [] strings;

	static
	{
		// each source holds length-prefixed chunks; the first chunk is two chars long
		String [] sources = {"", ""};
		int [] seeds = {48, 108};
		int [] keys = {47, 44, 48, 60, 27, 71, 68};
		String [] decoded = new String [7];
		int count = 0;
		for (int source = 0; source < sources.length; source++)
		{
			String packed = sources [source];
			int chunkLength = 2;
			int pos = 0;
			while (!packed.isEmpty ()) // the table is empty: the strings stay unset
			{
				char [] chars = packed.substring (pos, pos + chunkLength).toCharArray ();
				int idx = 0;
				do
				{
					// Each char is XORed with its source's seed combined with a key that cycles
					// through the seven entries of keys.
					chars [idx] = (char) (chars [idx] ^ (seeds [source] ^ keys [idx % 7]));
					idx++;
				}
				while (idx < chars.length);
				decoded [count++] = new String (chars).intern ();
				pos += chunkLength;
				// Stops once the source is used up, so the length char below is read only when
				// another chunk follows.
				if (pos >= packed.length ()) break;
				// The char after each chunk gives the length of the next chunk.
				chunkLength = packed.charAt (pos);
				pos++;
			}
		}
		strings = decoded;
	}

	public PipeBend (GroupedLog annotation)
	{
		super (strings [2], annotation);
	}

	/**
	 * Set by createBendFromPoints to 1.6 times the passed radius, and outerRadius to 3.6 times it;
	 * sweepAngle is in radians.
	 */
	public double innerRadius;
	public double outerRadius;
	public double sweepAngle;
	
	private static final double CLEARANCE_FACTOR = 1.3;

	/**
	 * Copies the radii, sweep angle and label into a new auxiliary Elbow; if any step throws, the
	 * error is logged and the Elbow is returned as far as it got, or null if its constructor
	 * failed.
	 */
	@Override
	protected Node7 createShape (boolean fullDetail, AppContext3 appContext, Campaign campaign, boolean showError, boolean friendly2)
	{
		Elbow shape = null;

		try
		{
			shape = new Elbow (appContext, campaign);
			shape.setAuxiliary (true);
			shape.setInnerRadius (this.innerRadius);
			shape.setOuterRadius (this.outerRadius);
			shape.setAngle (this.sweepAngle);
			shape.setLabel (getLabel (), false);
			if (showError) shape.setShowError (true);
		}
		catch (Exception e)
		{
			Log.logger.error (strings [4]);
			Log.logger.error (Log.stackTrace (e));
		}

		return shape;
	}
	
	/**
	  * Finds the bends between the ends of the given segments, keeps the closest bend at each segment end
	  * and, if requested, trims the segments to the bends.
	  */
	public static List<PipeBend> buildPipeBends (List<Segment3> segments, double innerRadiusMin, double innerRadiusMax, double innerRadiusRatioMin, double radius, boolean spherical, double errorTolerance)
	{
		List<PipeBend> pipeBends = new ArrayList<PipeBend> ();
		// Null or empty input yields an empty list, and no segment is changed.
		if (CollectionUtil.isNullOrEmpty (segments)) return pipeBends;

		int segCount = segments.size ();
		// Row-major segCount by segCount flags; cell a*segCount+b is set for both orders of each
		// pair that wins a best-end slot below.
		boolean groundBends [] = new boolean [segCount * segCount];
		for (int idx = 0; idx < groundBends.length; idx++) groundBends [idx] = false;

		// One node per segment, at the same index as in segments, collecting every candidate bend
		// that touches that segment.
		PipeNode phantomBases [] = new PipeNode [segCount];
		for (int idx = 0; idx < phantomBases.length; idx++)
		{
			phantomBases [idx] = new PipeNode ();
		}

		//	build the possible bends, one per end of every segment
		for (int idxA = 0; idxA < segCount; idxA++)
		{
			//	get two best bends
			Segment3 segA = segments.get (idxA);
			//		loop through all the other segments
			BendRecord bestEndBend [] = new BendRecord [2];

			for (int idxB = 0; idxB < segCount; idxB++)
			{
				if (idxA == idxB) continue;

				Segment3 segB = segments.get (idxB);
				BendRecord bend = createBendBetween (segA, segB, innerRadiusMin, innerRadiusMax, innerRadiusRatioMin, radius);
				if (bend == null) continue;
				bend.indexA = idxA;
				bend.indexB = idxB;
				// Slot 0 takes bends whose end on segA carries the name createBendBetween gives
				// end 0 of segA; every other end name goes to slot 1.
				int currentBestIdx = bend.endA.equalsIgnoreCase (strings [5]) ? 0 : 1;
				// Smaller end-to-end distance wins; on a tie the bend found first is kept.
				if (bestEndBend [currentBestIdx] == null || bend.distance < bestEndBend [currentBestIdx].distance) bestEndBend [currentBestIdx] = bend;
			}

			// Each winner is filed under both of its segments, so a node can hold records for the
			// same pair built from each direction.
			for (int idx = 0; idx < 2; idx++)
			{
				BendRecord bend = bestEndBend [idx];
				if (bend == null) continue;
				int idxC = bend.indexA;
				int idxD = bend.indexB;
				groundBends [idxC * segments.size () + idxD] = true;
				groundBends [idxD * segments.size () + idxC] = true;
				phantomBases [idxC].bends.add (bend);
				phantomBases [idxD].bends.add (bend);
			}
		}

		//	free old phantom bends and save the new ones
		for (int idxA = 0; idxA < segCount; idxA++)
		{
			Segment3 segA = segments.get (idxA);
			PipeNode baseNode = phantomBases [idxA];
			if (baseNode == null) continue;
			List<BendRecord> bends = baseNode.bends;
			if (CollectionUtil.isNullOrEmpty (bends)) continue;

			// Per end of segA, the index of the nearest bend under errorTolerance, or -1 when none
			// qualifies.
			int closest [] = findClosestIndices (bends, segA, errorTolerance);
			BendRecord bestEndBend [] = new BendRecord [2];
			for (int idx = 0; idx < 2; idx++)
			{
				bestEndBend [idx] = closest [idx] != -1 ? baseNode.bends.get (closest [idx]) : null;
			}

			// Each pass removes from the partner segment's node every bend except that pass's
			// closest one; removing a record the partner no longer holds changes nothing.
			for (int pass = 0; pass < 2; pass++)
			{
				for (int idx = 0; idx < bends.size (); idx++)
				{
					if (idx == closest [pass]) continue;

					BendRecord bend = bends.get (idx);
					Segment3 segA0 = bend.segmentA;
					Segment3 segB = bend.segmentB;
				
					// The partner is whichever of the bend's two segments is not segA.
					Segment3 segC = (segA0 == segA ? segB : segA0);
					if (segC == null) continue;

					PipeNode baseNodeC = phantomBases [segments.indexOf (segC)];
					baseNodeC.bends.remove (bend);
				}
			}

			// This segment's own list is emptied and then refilled with at most the two bends
			// chosen for its ends.
			bends.clear ();

			for (int idx = 0; idx < 2; idx++)
			{
				BendRecord bend = bestEndBend [idx];
				if (bend == null) continue;
				bends.add (bend);

				// A PipeBend can be reached from more than one node, so it is added to the result
				// only once.
				if (!pipeBends.contains (bend.pipeBend)) pipeBends.add (bend.pipeBend);
			}
		}

		// Without spherical the bends are returned and the segments keep their original end
		// points.
		if (!spherical) return pipeBends;

		//	trim both segments of every kept bend to the bend
		for (int idxA = 0; idxA < segCount; idxA++)
		{
			PipeNode baseNode = phantomBases [idxA];
			if (baseNode == null) continue;
			List<BendRecord> bends = baseNode.bends;
			if (CollectionUtil.isNullOrEmpty (bends)) continue;

			for (BendRecord bend : bends)
			{
				Segment3 segA = bend.segmentA;
				DoublePoint3 ptA = bend.trimPointA;
				// An end named like entry 5 is end 0 and any other name is end 1; that end moves
				// to the trim point, then the segment is refreshed, marked unmodified and told to
				// recalculate its shape.
				boolean flagEnd = bend.endA.equalsIgnoreCase (strings [5]);
				segA.setEndPoint (flagEnd ? 0 : 1, ptA);
				segA.refresh ();
				segA.setModified (false);
				segA.notifyChange (ChangeKind.RECALCULATE_SHAPE, false);
				Segment3 segB = bend.segmentB;
				DoublePoint3 ptB = bend.trimPointB;
				flagEnd = bend.endB.equalsIgnoreCase (strings [5]);
				segB.setEndPoint (flagEnd ? 0 : 1, ptB);
				segB.refresh ();
				segB.setModified (false);
				segB.notifyChange (ChangeKind.RECALCULATE_SHAPE, false);
			}
		}

		return pipeBends;
	}

	/**
	 * For each end of segA, returns the index of the lowest-distance bend strictly below
	 * errorTolerance; the end slot comes from comparing the end name with entry 3, bends not
	 * touching segA are skipped, ties keep the earlier index, and {-1,-1} means no bend qualified.
	 */
	private static int [] findClosestIndices (List<BendRecord> bends, Segment3 segA, double errorTolerance)
	{
		int indices [] = new int [] {-1,-1};
		double optimalValues [] = new double [] {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};

		for (int idx = 0; idx < bends.size (); idx++)
		{
			BendRecord bend = bends.get (idx);
			Segment3 segC = bend.segmentA;
			Segment3 segD = bend.segmentB;

			String endName = 
				segA == segC ? bend.endA :
				segA == segD ? bend.endB :
				null;
			if (endName != null)
			{
				int endIdx = endName.equalsIgnoreCase (strings [3]) ? 0 : 1;
				double distance = bend.distance;
				if (distance < errorTolerance && distance < optimalValues [endIdx])
				{
					indices [endIdx] = idx;
					optimalValues [endIdx] = distance;
				}
			}
		}
		return indices;
	}

	public static BendRecord createBendFromPoints (DoublePoint3 ptA, DoublePoint3 ptB, DoublePoint3 pt, double radius, double errorTolerance)
	{
		// Unit vectors from the corner pt toward each chosen end point; normal is the unit normal
		// of the plane the two legs span.
		DoubleVector3 offsetA = Distances.vectorBetween ((ClickEvent) pt, (ClickEvent) ptA);
		offsetA.normalize ();
		DoubleVector3 offsetB = Distances.vectorBetween ((ClickEvent) pt, (ClickEvent) ptB);
		offsetB.normalize ();

		DoubleVector3 normal = Distances.cross (offsetA, offsetB);
		normal.normalize ();
		// normalA lies in that plane at right angles to leg B, transverse lies in it at right
		// angles to leg A, and normalB completes the frame with normalA and normal.
		DoubleVector3 normalA = Distances.cross (normal, offsetB);
		normalA.normalize ();
		DoubleVector3 normalB = Distances.cross (normal, normalA);
		normalB.normalize ();
		DoubleVector3 transverse = Distances.cross (offsetA, normal);
		transverse.normalize ();

		// Bend centreline radius, 2.6 times the pipe radius; the inner and outer radii below sit
		// one pipe radius either side of it.
		double fraction = 2.6 * radius;
		DoubleVector3 displacement = new DoubleVector3 (offsetB.x - offsetA.x, offsetB.y - offsetA.y, offsetB.z - offsetA.z);
		DoubleVector3 lateralDisplacement = new DoubleVector3 (normalA.x - transverse.x, normalA.y - transverse.y, normalA.z - transverse.z);
		double displacementSquared = Distances.dot ((VectorLike) displacement, (VectorLike) displacement);
		// Distance from the corner to each trim point. For a right angle with offsetA (1,0,0) and
		// offsetB (0,1,0), both difference vectors are (-1,1,0), so fraction2 equals fraction:
		// with radius 10 the trim points lie 26 from the corner.
		double fraction2 = fraction * Distances.dot ((VectorLike) lateralDisplacement, (VectorLike) displacement) / displacementSquared;

		DoublePoint3 line1Point1 = Distances.pointAlong (pt, offsetA, fraction2);
		DoublePoint3 line2Point1 = Distances.pointAlong (pt, offsetB, fraction2);
		// find center point of bend
		DoublePoint3 center = Distances.intersectLines (line1Point1, transverse, line2Point1, normalA, false);
		if (center == null) return null;
		
		double bendInnerRadius = fraction - radius;
		if (bendInnerRadius <= 0.0) return null;
		double bendOuterRadius = fraction + radius;

		double difference = bendOuterRadius - bendInnerRadius;
		// Both radii scale with radius, so this ratio is always 2/2.6; for any positive radius the
		// bend is rejected exactly when errorTolerance exceeds about 0.77.
		if (difference < errorTolerance * (bendInnerRadius + 0.5 * difference)) return null;

		// Angle between the two in-plane perpendiculars, pi/2 in the right-angle example; it
		// becomes 2*pi minus that when their cross product points against normal.
		double sweepAngle = Math.acos (Distances.dot ((VectorLike) transverse, (VectorLike) normalA));
		DoubleVector3 crossDiameter = Distances.cross (normalA, transverse);
		if (Distances.dot ((VectorLike) crossDiameter, (VectorLike) normal) < 0) sweepAngle = 2 *Math.PI - sweepAngle;

		Matrix4 rotationMatrix = Transforms.buildFrame
		(
			new DoublePoint3 (center),
			new DoubleVector3 (normalA),
			new DoubleVector3 (normalB),
			new DoubleVector3 (normal)
		);

		PipeBend pipeBend = new PipeBend (null);
		pipeBend.setTransform (rotationMatrix);
		pipeBend.sweepAngle = sweepAngle;
		pipeBend.innerRadius = bendInnerRadius;
		pipeBend.outerRadius = bendOuterRadius;
		
		BendRecord bend = new BendRecord ();
		bend.pipeBend = pipeBend;
		bend.pointA = ptA;
		bend.pointB = ptB;
		bend.trimPointA = line1Point1;
		bend.trimPointB = line2Point1;
		bend.corner = pt;
		// distance is measured between the two segment end points, not to the corner, and is what
		// the callers rank candidates by.
		bend.distance = Distances.distance ((ClickEvent) bend.pointA, (ClickEvent) bend.pointB);

		return bend;
	}

	/**
	 * Returns null unless segmentsConflict accepts the pair and createBendFromPoints can build a
	 * bend; the last argument is only passed on as the tolerance of createBendFromPoints.
	 */
	public static BendRecord createBendBetween (Segment3 segA, Segment3 segB, double innerRadiusMin, double innerRadiusMax, double innerRadiusRatioMin, double errorTolerance)
	{
		DoubleVector3 offsetA = segA.getDirection (false);
		DoublePoint3 ptA0 = segA.getEndPoint (0, false);
		DoublePoint3 ptA1 = segA.getEndPoint (1, false);
		double radiusA = 0.5 * segA.getDiameter (false);
		double thicknessA = segA.getThickness (false);

		DoubleVector3 offsetB = segB.getDirection (false);
		DoublePoint3 ptB0 = segB.getEndPoint (0, false);
		DoublePoint3 ptB1 = segB.getEndPoint (1, false);
		double radiusB = 0.5 * segB.getDiameter (false);
		boolean flagEnd = RoutePlanner.segmentsConflict (ptA0, ptB0, offsetA, offsetB, radiusA, radiusB, thicknessA, segB.getThickness (false), innerRadiusMin, innerRadiusMax, innerRadiusRatioMin);

		if (!flagEnd) return null;
//		find the distances of the two end points
		DoublePoint3 pt = Distances.intersectLines (ptA0, offsetA, ptB0, offsetB, false);
		// Mean of the two pipe radii, used as the bend's pipe radius: diameters 20 and 30 give
		// 12.5.
		double diameter = 0.5 * (radiusA + radiusB);
		double distance;
		String s = "";
		DoublePoint3 ptBestA = null;
		double distanceBestA = Double.POSITIVE_INFINITY;
		distance = Distances.distanceSquared ((Coordinate) ptA0, (Coordinate) pt);
		// Nearest end by squared distance; a tie keeps end 0 because the test is strict. The
		// square root is taken once after both ends are compared.
		if (distance < distanceBestA)
		{
			distanceBestA = distance;
			ptBestA = ptA0;
			s = strings [5];
		}
		distance = Distances.distanceSquared ((Coordinate) ptA1, (Coordinate) pt);
		if (distance < distanceBestA)
		{
			distanceBestA = distance;
			ptBestA = ptA1;
			s = strings [0];
		}
		distanceBestA = Math.sqrt (distanceBestA);
	
		DoublePoint3 ptBestB = null;
		String endNameB = "";
		double distanceBestB = Double.POSITIVE_INFINITY;
		distance = Distances.distanceSquared ((Coordinate) ptB0, (Coordinate) pt);
		if (distance < distanceBestB)
		{
			distanceBestB = distance;
			ptBestB = ptB0;
			endNameB = strings [5];
		}
		distance = Distances.distanceSquared ((Coordinate) ptB1, (Coordinate) pt);
		if (distance < distanceBestB)
		{
			distanceBestB = distance;
			ptBestB = ptB1;
			// End 1 of segB is named with entry 6, while end 1 of segA uses entry 0.
			endNameB = strings [6];
		}
		distanceBestB = Math.sqrt (distanceBestB);
	
		BendRecord bend = createBendFromPoints (ptBestA, ptBestB, pt, diameter, errorTolerance);
		if (bend == null) return null;
		bend.segmentA = segA;
		bend.endA = s;
		bend.segmentB = segB;
		bend.endB = endNameB;
	
		PipeBend pipeBend = bend.pipeBend;
		String labelA = segA.getLabel ();
		String labelB = segB.getLabel ();
		// Label is table entry 1 followed by the two segment labels.
		pipeBend.label = strings [1] + labelA + "" + labelB;
		bend.distanceA = distanceBestA;
		bend.distanceB = distanceBestB;

		return bend;
	}
}
