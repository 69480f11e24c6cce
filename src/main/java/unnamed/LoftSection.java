/*
 * Holds ring data filled by LoftBuilder.build and turns it into an Input mesh. toMeshData copies
 * the ring points as vertices and appends two cap normals after the per-corner normals. It then
 * adds faces to a single ArrayHelper: optional start and end caps, then one four-corner side face
 * per ring pair and corner. Each face lists vertex ids, each with a matching order id.
 */
package unnamed;

import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.FloatVector3;

import java.util.ArrayList;

public class LoftSection {
	public FloatPoint3 startPoint;
	public FloatVector3 startNormal;
	public FloatPoint3 endPoint;
	public FloatVector3 endNormal;
    public FloatVector3[] normals;
    public FloatPoint3[] points;
    public float radius;
    public byte segments;
    public int vertexCount;
    public int indexCount;
    public float halfDelta;
    
    /**
     * @param fill the two bases
     */
    public Input toMeshData(boolean fill) {
    	Input result = new Input(null);
    	
      	// --- Vertices
    	result.vertices = new DoublePoint3[this.points.length];
    	for (int i = 0 ; i < points.length ; i++) {
    		result.vertices[i] = new DoublePoint3(points[i]);
    	}
    	
    	// --- Vertex normals
    	result.normals = new FloatVector3[this.normals.length + 2];
    	for (int i = 0 ; i < this.normals.length ; i++) {
    		result.normals[i] = this.normals[i];
    	}
    	
    	// Additional normals for the two bases
    	int normalStartCapIndex = this.normals.length - 1 + 1;
    	int normalEndCapIndex 	= this.normals.length - 1 + 2;
    	
    	// Start
    	result.normals[normalStartCapIndex] = this.startNormal;
    	
    	// Normal to the end has to be facing outside from the shape
    	result.normals[normalEndCapIndex] = new FloatVector3(this.endNormal);
    	// A copy is negated, so endNormal itself is left unchanged.
    	result.normals[normalEndCapIndex].negate();
    	
    	// --- Triangles    	
    	result.faceGroups = new ArrayList<ArrayHelper>();
		ArrayHelper facesHelper = new ArrayHelper("");		
		result.faceGroups.add(facesHelper);
		
		int base = 4;
		
    	// --- Planar start cap and end cap
		if (fill) {
			IdSelection startCap = new IdSelection();
			facesHelper.add(startCap);
			
			for (int i = 0 ; i < base ; i++) {
	    		startCap.addIncludeId(i);
	    		startCap.addOrderId(normalStartCapIndex);		// Planar shading of the start cap
			}	        
			
			
			IdSelection endCap = new IdSelection();
			facesHelper.add(endCap);
			
			for (int i = 0 ; i < base ; i++) {
	    		// The end cap lists the last ring in reverse (11, 10, 9, 8 for 2 segments),
	    		// against the start cap's 0 to 3, so the two caps wind oppositely.
	    		endCap.addIncludeId(this.segments * base + base - 1 - i);
	    		endCap.addOrderId(normalEndCapIndex);	        
	    	}
			
		}
                
        for (int i = 0 ; i < this.segments ; i++) {
			for (int j = 0 ; j < base ; j++) {
				IdSelection side = new IdSelection();
				facesHelper.add(side);
			
				// Side
                side.addIncludeId((i + 1) * base + ( j + 0) % base);
                side.addIncludeId((i + 1) * base + ( j + 1) % base);
                side.addIncludeId((i + 0) * base + ( j + 1) % base);
	
                side.addIncludeId((i + 0) * base + ( j + 0) % base);
	
                // Order ids repeat the vertex ids, so each side corner uses the corner normal
                // stored at its own index, unlike the caps.
                side.addOrderId((i + 1) * base + ( j + 0) % base);
                side.addOrderId((i + 1) * base + ( j + 1) % base);
                side.addOrderId((i + 0) * base + ( j + 1) % base);
	
                side.addOrderId((i + 0) * base + ( j + 0) % base);
	        }
        }
        
    	result.finish();
		
        return result;
    }    
}
