/*
 * Builds a triangle mesh of a spherical cap with its base circle at Z = 0 and its apex at Z =
 * height, closed by a flat base. The constructor derives the sphere radius and centre offset. It
 * lays out rings × segments vertices ring by ring, followed by an apex vertex and a base-centre
 * vertex, and counts the triangles. buildGeometry and toMeshData read these arrays to emit the
 * same triangles, either as a Java 3D IndexedTriangleArray or as an Input of IdSelection faces.
 * getGeometry builds the former on first use when the constructor did not.
 */
package unnamed;

import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.FloatVector3;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.IndexedTriangleArray;

public class SphericalCap {

	private Geometry geometry;
	
	public Geometry getGeometry() {
		if (geometry == null) {
			this.geometry = buildGeometry();
		}
		return geometry;
	}

	private FloatVector3[] normals;
    private FloatPoint3[] coordinates;
    
    private int vertexCount;
    private int indexCount;
    
    /**
     * Vertex r * segments + s is sample s of ring r; the two vertices after the grid are the apex
     * and then the base centre.
     */
    private byte rings;
    private byte segments;
    private float halfSpan;
    private float height;
    private float radius;
    private float offset;
    
    public FloatVector3[] getNormals() {
		return normals;
	}

	public FloatPoint3[] getCoordinates() {
		return coordinates;
	}

	public int getVertexCount() {
		return vertexCount;
	}

	public int getIndexCount() {
		return indexCount;
	}

	public float getOffset() {
		return offset;
	}

	public float getRadius() {
		return radius;
	}

	public float getHalfSpan() {
		return halfSpan;
	}
    
	public SphericalCap(float halfSpan, float height, int segmentCount, boolean buildGeometry) {    	
    	this.segments = (byte)segmentCount;
        this.rings = (byte)(segmentCount * 0.5);
        this.halfSpan = halfSpan;
        this.height = height;
        // Radius of the sphere through the base circle and the apex, from halfSpan² = height · (2R
        // − height). For example, halfSpan 2 and height 1 give R = 2.5 and offset 1.5, which puts
        // the sphere centre at Z = −1.5.
        this.radius = (halfSpan * halfSpan + height * height) / (2f * height);        
        this.offset = (float)((radius - height));
        // Rings scale with the cap's share of the diameter. A hemisphere (halfSpan = height = 1, R
        // = 1) with 16 segments gets 8 rings; the flatter example above gets 16 · 0.2 = 3, which
        // is raised to the minimum of 5.
        double shading = height / (2 * radius);
        this.rings = (byte)(segments * shading);
        if (rings < 5) rings = 5;
        
        coordinates = new FloatPoint3[rings * segments + 1 + 1];
        normals = new FloatVector3[rings * segments + 1 + 1];
                
        for (int r = 0 ; r < rings ; r++) {
	        // Rings rise from the base (r = 0, radius halfSpan) to just below the apex, and R is
	        // the sphere's cross-section radius at that height.
	        double Z = (r * height / rings); 
	        double R = Math.sqrt(radius * radius - (Z + offset) * (Z + offset));
	        // Only the first segments samples are read, so the sampler has to return at least that
	        // many.
	        List<FloatPoint3> coords = CircleSampler.sample(new FloatPoint3(0f, 0f, (float)Z), Distances.unitZ(), R, (int)segments);
			for (int s = 0 ; s < segments ; s++) {
		        FloatPoint3 coord = coords.get(s);
		        coordinates[r * segments + s] = coord;
		        // Adding offset to z gives the point's direction from the sphere centre, which
		        // becomes the outward normal once normalized.
		        normals[r * segments + s] = new FloatVector3(coord.x, coord.y, coord.z + offset);
		        normals[r * segments + s].normalize();
			}
		}		
		
		// top and bottom of the shape
		coordinates[rings * segments    ] = new FloatPoint3(0f, 0f, height);
		coordinates[rings * segments + 1] = new FloatPoint3(0f, 0f, 0f);
		normals[	rings * segments    ] = Distances.unitZ();
		normals[	rings * segments + 1] = new FloatVector3(0f, 0f, -1f);
		
		// Triangle count is two per quad between adjacent rings plus one per segment in each fan.
		// 16 segments and 8 rings give 2·16·7 + 32 = 256 triangles, so 768 indices.
		indexCount = 2 * segments * (rings - 1) + segments + segments;				
		vertexCount = coordinates.length;
		
		if (buildGeometry) {
			this.geometry = buildGeometry();
		}		
    }
    
    private Geometry buildGeometry() {
    	if (coordinates == null) {
    		return null;
    	}
    	
    	int count = indexCount;
        // Coordinate and normal indices advance together, one iIndex per triangle corner.
        IndexedTriangleArray geometry = new IndexedTriangleArray(
        		coordinates.length,
        		IndexedTriangleArray.COORDINATES | 
        		IndexedTriangleArray.NORMALS, 
        		3 * count);

        geometry.setCoordinates(0, coordinates);
        geometry.setNormals(0, normals);
        
        int iIndex = 0;
        
        // Each quad between ring i and ring i + 1 becomes two triangles sharing the diagonal from
        // (i, j + 1) to (i + 1, j); the modulo joins the last column to column 0.
        for (int i = 0 ; i < rings - 1 ; i++) {
			for (int j = 0 ; j < segments   ; j++) {
		        geometry.setCoordinateIndex(iIndex, i * segments + j);
		        geometry.setNormalIndex(	iIndex, i * segments + j);
		        iIndex++;
		        
		        geometry.setCoordinateIndex(iIndex, i * segments + (j + 1) % segments);
		        geometry.setNormalIndex(	iIndex, i * segments + (j + 1) % segments);
		        iIndex++;
		        
		        geometry.setCoordinateIndex(iIndex, (i + 1) * segments + j);
		        geometry.setNormalIndex(	iIndex, (i + 1) * segments + j);
		        iIndex++;
		        
		        
		        geometry.setCoordinateIndex(iIndex, i * segments + (j + 1) % segments);
		        geometry.setNormalIndex(	iIndex, i * segments + (j + 1) % segments);
		        iIndex++;
		        
		        geometry.setCoordinateIndex(iIndex, (i + 1) * segments + (j + 1) % segments);
		        geometry.setNormalIndex(	iIndex, (i + 1) * segments + (j + 1) % segments);
		        iIndex++;
		        
		        geometry.setCoordinateIndex(iIndex, (i + 1) * segments + j);
		        geometry.setNormalIndex(	iIndex, (i + 1) * segments + j);
		        iIndex++;

			} // j
		} // i
		
		// The top fan joins the apex to the highest ring, which lies at height (rings − 1) ·
		// height / rings.
		for (int j = 0 ; j < segments ; j++) {
	        // Top
	        geometry.setCoordinateIndex(iIndex, rings * segments);
	        geometry.setNormalIndex(	iIndex, rings * segments);
	        iIndex++;
	        
	        geometry.setCoordinateIndex(iIndex, (rings - 1) * segments + j);
	        geometry.setNormalIndex(	iIndex, (rings - 1) * segments + j);
	        iIndex++;
	        
	        geometry.setCoordinateIndex(iIndex, (rings - 1) * segments + (j + 1) % segments);
	        geometry.setNormalIndex(	iIndex, (rings - 1) * segments + (j + 1) % segments);
	        iIndex++;
		}
		
		// The bottom fan runs from the base centre to ring 0 in reverse column order, so it winds
		// opposite to the top. Every corner uses the base-centre normal, so the base shades flat
		// even though ring 0 carries sphere normals.
		for (int j = 0 ; j < segments ; j++) {
	        // Bottom
	        geometry.setCoordinateIndex(iIndex, rings * segments + 1);
	        geometry.setNormalIndex(	iIndex, rings * segments + 1);
	        iIndex++;
	        
	        geometry.setCoordinateIndex(iIndex, (j + 1) % segments);
	        geometry.setNormalIndex(	iIndex, rings * segments + 1);
	        iIndex++;
	        
	        geometry.setCoordinateIndex(iIndex, j);
	        geometry.setNormalIndex(	iIndex, rings * segments + 1);
	        iIndex++;
	        
		}
		
		return geometry;
    }
    	    
    public Input toMeshData() {
    	if (this.coordinates == null) {
    		return null;
    	}
    	
    	Input result = new Input(null);
    	
		// Positions of vertices
    	result.vertices = new DoublePoint3[this.coordinates.length];
    	for (int i = 0 ; i < coordinates.length ; i++) {
    		result.vertices[i] = new DoublePoint3(this.coordinates[i]);
    	}
    	
    	// Normals per vertex for shading
    	result.normals = this.normals;
    		    	
    	result.faceGroups = new ArrayList<ArrayHelper>();
		ArrayHelper facesHelper = new ArrayHelper("");		
		result.faceGroups.add(facesHelper);
		
		// Faces repeat buildGeometry's triangles in the same order, with order ids equal to vertex
		// ids everywhere except on the base.
		for (int i = 0 ; i < rings - 1 ; i++) {
			for (int j = 0 ; j < segments ; j++) {
				IdSelection faceIds;
				
				faceIds  = new IdSelection();
				facesHelper.add(faceIds);
				
				// First triangle making a quad
				faceIds.addIncludeId(i * segments + j);
				faceIds.addOrderId(i * segments + j);
				
				faceIds.addIncludeId(i * segments + (j + 1) % segments);
				faceIds.addOrderId(i * segments + (j + 1) % segments);
				
				faceIds.addIncludeId((i + 1) * segments + j);
				faceIds.addOrderId((i + 1) * segments + j);
								
				faceIds  = new IdSelection();
				facesHelper.add(faceIds);
				
				// Second triangle
				faceIds.addIncludeId(i * segments + (j + 1) % segments);
				faceIds.addOrderId(i * segments + (j + 1) % segments);
				
				faceIds.addIncludeId((i + 1) * segments + (j + 1) % segments);
				faceIds.addOrderId((i + 1) * segments + (j + 1) % segments);
				
				faceIds.addIncludeId((i + 1) * segments + j);
				faceIds.addOrderId((i + 1) * segments + j);

			} // j
		} // i
		
		for (int i = 0 ; i < segments ; i++) {
	        // Top
			IdSelection faceIds;
			
			faceIds  = new IdSelection();
			facesHelper.add(faceIds);
			
	        faceIds.addIncludeId(rings * segments);
	        faceIds.addOrderId(rings * segments);
	        
	        faceIds.addIncludeId((rings - 1) * segments + i);
	        faceIds.addOrderId((rings - 1) * segments + i);
	        
	        faceIds.addIncludeId((rings - 1) * segments + (i + 1) % segments);
	        faceIds.addOrderId((rings - 1) * segments + (i + 1) % segments);				
		}
		
		for (int i = 0 ; i < segments ; i++) {
	        // Bottom
			IdSelection faceIds;
			
			faceIds  = new IdSelection();
			facesHelper.add(faceIds);
			
	        faceIds.addIncludeId(rings * segments + 1);
	        faceIds.addOrderId(rings * segments + 1);
	        
	        // All base order ids point at the base-centre normal, as in buildGeometry.
	        faceIds.addIncludeId((i + 1) % segments);
	        faceIds.addOrderId(rings * segments + 1);
	        
	        faceIds.addIncludeId( i);
	        faceIds.addOrderId(rings * segments + 1);
		}
				
		result.finish();
		
		return result;
    }
}
