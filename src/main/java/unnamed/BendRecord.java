package unnamed;

import geom.DoublePoint3;

/**
 * A bend found between the ends of two straight pipe segments ({@link PipeBend#createBendBetween}): the elbow it
 * makes, the segments and which end of each ("start" or "end" as the strings name them) it joins, the points where
 * the segments are trimmed, the corner of their lines and how far apart the two ends are.
 */
public class BendRecord {

	public PipeBend pipeBend;
	public Segment3 segmentA;
	public Segment3 segmentB;
	/**
	 * -1 and the empty strings mark ends that are not set yet.
	 */
	public int indexA = -1;
	public int indexB = -1;
	public String endA = "";
	public String endB = "";
	public DoublePoint3 pointA;
	public DoublePoint3 pointB;
	public DoublePoint3 trimPointA;
	public DoublePoint3 trimPointB;
	public DoublePoint3 corner;
	/**
	 * Starts at infinity, so that any pair of ends that is found is nearer.
	 */
	public double distance = Double.POSITIVE_INFINITY;
	/** How far each segment's end lies from the corner. */
	public double distanceA;
	public double distanceB;
}
