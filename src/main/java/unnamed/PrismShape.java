/*
 * Turns a layer with a thickness and an x offset into a Segment3: both end points sit on the local
 * z axis at plus and minus half the thickness and pass through the layer transform, and half the
 * transformed offset length goes to setGeometry as its last argument. The deprecated createPrism
 * separately builds a closed or open prism mesh as a PointGroupGeometry3 from sampled circle
 * points, with one quad per side and optional end caps.
 */
package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Point3;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3f;

public class PrismShape extends AbstractLayer
{
	private static final String [] strings;

	static
	{
		// the source holds length-prefixed chunks; the first chunk is eight chars long
		String packed = "";
		int [] keys = {127, 84, 6, 56, 20, 52, 19};
		String [] decoded = new String [2];
		int count = 0;
		// The first chunk is eight chars long; each later chunk length is read from the char after
		// the previous chunk.
		int chunkLength = 8;
		int pos = 0;
		while (!packed.isEmpty ()) // the table is empty: the strings stay unset
		{
			char [] chars = packed.substring (pos, pos + chunkLength).toCharArray ();
			int idx = 0;
			do
			{
				// Each char is XORed with 98 combined with a key that cycles through the seven
				// entries of keys.
				chars [idx] = (char) (chars [idx] ^ (98 ^ keys [idx % 7]));
				idx++;
			}
			while (idx < chars.length);
			decoded [count++] = new String (chars).intern ();
			pos += chunkLength;
			if (pos >= packed.length ()) break;
			chunkLength = packed.charAt (pos);
			pos++;
		}
		strings = decoded;
	}

	public PrismShape (GroupedLog annotation)
	{
		super (strings [0], annotation);
	}

	public double thickness;
	public double offsetX;

	@Override
	protected Node7 createShape (boolean fullDetail, AppContext3 appContext, Campaign campaign, boolean showError, boolean friendly2)
	{
		Segment3 shape = null;

		try
		{
			shape = new Segment3 (appContext, campaign);
			try
			{
				// A zero thickness is raised to 1e-6 so the two end points differ; the change is
				// written into the field and persists.
				if (this.thickness == 0.0) thickness = 0.000001;
			}
			catch (Exception e)
			{
				throw e;
			}

			// With an identity transform and offsetX 4, the last setGeometry argument is 2.
			DoubleVector3 offset = new DoubleVector3 (this.offsetX, 0, 0);
			this.transform.transform (offset);

			// Thickness 2 puts the end points at local z -1 and 1 before the transform.
			DoublePoint3 ptA = new DoublePoint3 (0, 0 , -this.thickness / 2);
			this.transform.transform (ptA);

			DoublePoint3 ptB = new DoublePoint3 (0, 0, this.thickness / 2);
			this.transform.transform (ptB);

			shape.setGeometry (ptA, ptB, 0.5 * offset.length());

			if (showError) shape.showError ();
		}
		catch (Exception e)
		{
			// Failures are logged and the Segment3 is returned as far as it got, or null if its
			// constructor failed.
			Log.logger.error (strings [1]);
		}

		return shape;
	}

	@Deprecated
	public static PointGroupGeometry3 createPrism (float radius, float height, int parameters, boolean endCaps [])
	{
		// The arrays below are sized from parameters, so the sampler must return exactly
		// parameters samples.
		List<Point3> samples = CircleSampler.sample (parameters);
		List<FloatPoint3> topPoints = new ArrayList<FloatPoint3> ();
		List<FloatPoint3> bottomPoints = new ArrayList<FloatPoint3> ();
	
		// generate samples
		for (Point3 sample : samples)
		{
			// Circle x and y become x and z; height runs along y, centred on the origin.
			bottomPoints.add (new FloatPoint3 (radius * sample.x, -0.5f * height, radius * sample.y));
			topPoints.add (new FloatPoint3 (radius * sample.x, 0.5f * height, radius * sample.y));
		}
	
		// side normals point from the bottom center to each bottom point, followed by the two cap normals
		FloatPoint3 bottomCenter = new FloatPoint3 (0, -0.5f * height, 0);
		FloatVector3 facetNormals [] = new FloatVector3 [parameters + 2];
		
		int i = 0;
		for (FloatPoint3 point : bottomPoints)
		{
			facetNormals [i] = Distances.floatVectorBetween (bottomCenter, point);
			i++;
		}
		// Normal index parameters is (0,1,0) and parameters+1 is (0,-1,0).
		facetNormals [parameters] = new FloatVector3 (0, 1, 0);
		facetNormals [parameters + 1] = new FloatVector3 (0, -1, 0);
	
		// top points first, then bottom points
		DoublePoint3 points [] = new DoublePoint3 [parameters * 2];
		int idx = 0;
		for (idx = 0; idx < parameters; idx++)
		{
			points [idx] = new DoublePoint3 ((Tuple3f) topPoints.get (idx));
			points [parameters + idx] = new DoublePoint3 ((Tuple3f) bottomPoints.get (idx));
		}
	
		PointGroupGeometry3 input = new PointGroupGeometry3 (null);

		input.points = points;
		input.normals = facetNormals;

		input.groups = new ArrayList<> ();
		ArrayHelper pointGroup = new ArrayHelper ("");
		input.groups.add (pointGroup);
	
		idx = 0;
		for (idx = 0; idx < parameters; idx++)
		{
			// add sides
			IdSelection side = new IdSelection ();
			pointGroup.add (side);
		
			// Quad top idx, top idx+1, bottom idx+1, bottom idx, each vertex taking the side
			// normal of its own column; with 4 samples and idx 3 the points are 3,0,4,7 with
			// normals 3,0,0,3.
			side.addIncludeId (0 + idx);
			side.addOrderId (0 + idx);

			side.addIncludeId (0 + (idx + 1) % parameters);
			side.addOrderId (0 + (idx + 1) % parameters);

			side.addIncludeId (parameters + (idx + 1) % parameters);
			side.addOrderId (0 + (idx + 1) % parameters);

			side.addIncludeId (parameters + idx);
			side.addOrderId (0 + idx);
		}

		// A null endCaps builds both faces; otherwise it needs at least two entries.
		boolean capFlagA = (endCaps == null) ? true : endCaps [0];
		boolean capFlagB = (endCaps == null) ? true : endCaps [1];

		if (capFlagA)
		{
			// add top cap
			IdSelection topCap = new IdSelection ();
			pointGroup.add (topCap);
	
			for (idx = 0; idx < parameters; idx++)
			{
				// This face uses points parameters to 2*parameters-1, which lie at y = -height/2,
				// and every vertex takes normal (0,-1,0).
				topCap.addIncludeId (parameters + idx);
				topCap.addOrderId (parameters + 1);
			}
		}
	
		if (capFlagB)
		{
			// add bottom cap
			IdSelection bottomCap = new IdSelection ();
			pointGroup.add (bottomCap);
		
			for (idx = 0; idx < parameters; idx++)
			{
				// This face walks points parameters-1 down to 0, which lie at y = +height/2, and
				// every vertex takes normal (0,1,0).
				bottomCap.addIncludeId ((parameters - 1) - idx);
				bottomCap.addOrderId (parameters);
			}
		}
	
		// Called once all points, normals and groups are set.
		input.finish ();
		return input;
	}
}
