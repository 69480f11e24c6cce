/*
 * Builds a LoftSection by sweeping a rectangle along a circular arc of mid radius (innerRadius +
 * outerRadius) / 2 centred on the origin in the XY plane. build first works out the segment count
 * from sweep and step. It then walks segments + 1 rings, storing four corner points and normals
 * per ring at index ring * 4 + corner, and also records the arc's start and end points and
 * normals.
 */
package unnamed;

import geom.FloatPoint3;
import geom.FloatVector3;

public class LoftBuilder {

	/**
	 * Corner signs in order (-1,-1), (1,-1), (1,1), (-1,1): the X sign scales the offset along z
	 * and the Y sign the offset along y, so corners 0 and 3 share one radial side and corners 1
	 * and 2 the other.
	 */
	private static final int[] cornerSignX = new int[]{-1,  1, 1, -1};
    private static final int[] cornerSignY = new int[]{-1, -1, 1,  1};
    
    public static LoftSection build(
    		float sweep, float innerRadius, float outerRadius, float step, float depth) {

    	LoftSection result = new LoftSection();

        result.halfDelta = (outerRadius - innerRadius) / 2f;
        result.radius = (outerRadius + innerRadius) / 2f;
        // Folding into [0, 2π) keeps a negative sweep from producing a negative count.
        double sweepAngle = sweep % (2 * Math.PI);
        if (sweepAngle < 0) {
        	sweepAngle += 2 * Math.PI;
        }
        // For example, sweep π with step 0.5 gives 6 segments, with rings at angles 0, 0.5, … 2.5
        // and the last ring at π.
        result.segments = (byte)(sweepAngle / step);
        if (result.segments <= 0) {
        	result.segments = 1;
        }
        
        result.points	= new FloatPoint3[(result.segments + 1) * 4];
        result.normals	= new FloatVector3[(result.segments + 1) * 4];
        
        result.vertexCount = (result.segments + 1) * 4;
        // triangles
        result.indexCount  = 2 * 4 + 2 * result.segments * 4;

        result.indexCount = 4 * result.segments + 4 * result.segments + 4;
        result.vertexCount = 4 * (result.segments + 1) + 4 + 4;
        
        FloatVector3 y = Distances.unitZ();
                
        for (int i = 0 ; i <= result.segments ; i++) {
			double angle = i * step;
			if (i == result.segments) {
				// The last ring uses the raw sweep, so the arc ends exactly there even when step
				// does not divide it.
				angle = sweep;
			}
			
			float c = (float)Math.cos(angle);
	        float s = (float)Math.sin(angle);
	        
	        FloatVector3 x = new FloatVector3( s, -c, 0f);
	        FloatVector3 z = Distances.cross(y, x);
	
	        // Centre of this ring's rectangle on the mid-radius circle; each corner is offset from
	        // it by ±halfDelta along z and ±halfHeight along y.
	        FloatPoint3 peak = new FloatPoint3(result.radius * c, result.radius * s, 0f);
	        
	        if (i == 0) {
	        	result.startPoint	= new FloatPoint3(peak);
	        	result.startNormal	= new FloatVector3(x);
	        }
	        if (i == result.segments) {
	        	result.endPoint		= new FloatPoint3(peak);
	        	result.endNormal	= new FloatVector3(x);
	        }
	
	        double halfHeight = depth / 2f;
	        
	        for (int j = 0 ; j < 4 ; j++) {
                FloatVector3 n = new FloatVector3();
	
	            // Normals are only ±z, so the two corners on the same radial side of a ring share
	            // a direction.
	            n.x = cornerSignX[j] * z.x;
	            n.y = cornerSignX[j] * z.y;
	            n.z = cornerSignX[j] * z.z;
	            
	            result.normals[i * 4 + j] = n;
	            
	            FloatPoint3 p = new FloatPoint3();
                
	            p.x = (float)(peak.x + cornerSignX[j] * result.halfDelta * z.x + cornerSignY[j] * halfHeight * y.x);
	            p.y = (float)(peak.y + cornerSignX[j] * result.halfDelta * z.y + cornerSignY[j] * halfHeight * y.y);
	            p.z = (float)(peak.z + cornerSignX[j] * result.halfDelta * z.z + cornerSignY[j] * halfHeight * y.z);
	            
	            result.points[i * 4 + j] = p;
	            
	        } 
        } 
        
        return result;
    }
}
