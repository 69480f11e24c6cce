/*
 * Builds a chain of segments, one for each Measure entry of the source group, each made by
 * GradientLayer.create from the previous segment's result. Every segment reuses the chain's
 * original direction. Each segment's start is the previous segment's point 0, and its offset is
 * half the previous segment's length. A single rejected entry makes the whole build return null.
 */
package unnamed;

import geom.DoublePoint3;
import geom.FloatVector3;

import java.util.LinkedList;
import java.util.List;

public class SegmentChain
{
	private ItemGroup source;
	// ******************************************************************************************

	DoublePoint3 start = null;
	FloatVector3 direction = null;
	float length = 0.0f;
	String baseName; // 基础名称

	// ******************************************************************************************

	public SegmentChain(
		final ItemGroup source, final DoublePoint3 start, final FloatVector3 direction,
		final float length, String baseName
	)
	{
		this.source = source;

		this.start = start;
		this.direction = direction;
		this.length = length;
		this.baseName = baseName;
	}

	// ******************************************************************************************

	public List<Node7> buildSegments()
	{
		// The list keeps segments in the source's entry order.
		List<Node7> segments = new LinkedList<>();

		final GradientLayer baseSeg = null;
		DoublePoint3 currentStart = this.start;
		FloatVector3 currentDir = this.direction;
		float currentLength = this.length;
		String currentName = baseName;

		int index = 1;
		for( final Measure config : source.getEntries() )
		{
			// Names run baseName#1, baseName#2 and so on in entry order, and the length passed is
			// always the chain's first length, not the running one.
			GradientLayer wrapper = createSegment(config, this.length, currentStart, currentDir, currentLength, currentName + "#" + index);

			if( wrapper == null ) return null;
			segments.add( wrapper );
			currentStart = new DoublePoint3(wrapper.getPoint(0, false));
			currentLength  = wrapper.getLength(false) / 2.0f;
			index++;
		}
		return segments;
	}

	// ******************************************************************************************

	private GradientLayer createSegment(final Measure config, final float segLen, final DoublePoint3 parentStart, final FloatVector3 parentDir, final float offset, String name)
	{
		final Object dims = null;
		final float blendAngle = Distances.toRadians( config.getAngle() );
		final float blendRatio = config.scaleValue(segLen * 2);

		// Rejects a non-positive angle or ratio, a negative offset, and any angle within
		// Settings6.angleTolerance of a right angle.
		if( blendAngle <= 0.0f || blendRatio <= 0.0f || offset < 0 || blendAngle >= Math.PI / 2 - Settings6.angleTolerance )
			return null;

		return GradientLayer.create(parentStart, parentDir, offset, blendAngle, blendRatio, name);
	}

	// ******************************************************************************************
}
