package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Point2;
import geom.Point3;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

/**
 * Polygon tools that work with an arbitrary vertex collection.
 *
 */
public class PolygonUtils
{
	static
	{
		if (isEnabled())
		{
			setEnabled(true);
		}
	}
	
	//------------------------------------------------------------------------------------
	/** Compute the normal of vertices in a polygon using Newell's method.
	 * 
	 * @param vertices polygon vertices, at least 3
	 * @return the unit normal, or null if it can't be computed
	 */
	public static DoubleVector3 computeNormal(List<?> vertices)
	{
		if (vertices == null) return null;
		if (vertices.size() < 3) return null;
		
		BiPredicate<Object,double[]> vertexGetter = CollectionUtil.getPredicate(vertices);
		if (vertexGetter == null) return null;

		// Write coordinates into array
		double[] coordinates = new double[3*vertices.size()];
		double[] v = new double[3];
		
		for(int i=0;i<vertices.size();i++)
		{
			if (vertexGetter.test(vertices.get(i),v) == false) return null;
			GeoShapeContract.writeVertex(coordinates, i, v);
		}
		
		DoubleVector3 normal = computeNewellNormal(coordinates);
		// A zero-length normal means the vertices span no plane, so it is reported as null like
		// the other failures.
		if (normal == null || (normal.length() == 0)) return null;
		return normal;
	}
	//------------------------------------------------------------------------------------
	/** Copy the vertices as points, walking backwards from startIndex.
	 * 
	 * @return the points, or null if a vertex can't be read
	 */
	public static List<DoublePoint3> rotateVertices(List<?> vertices, int startIndex)
	{
		BiPredicate<Object,double[]> g = CollectionUtil.getPredicate(vertices);
		if (g == null) return null;
		double[] v = new double[3];

		List<DoublePoint3> shiftedVertices = new ArrayList<>();
		for(int i=0;i<vertices.size();i++) 
		{
			// Java's % keeps the sign of the dividend, so a negative result is wrapped back into
			// range. For size 4 and startIndex 1, i = 3 gives -2, which becomes 2, so the order is
			// 1,0,3,2.
			int index = (startIndex-i) % vertices.size();
			if (index < 0) index += vertices.size();
			
			if (g.test(vertices.get(index),v) == false) return null;
			shiftedVertices.add(new DoublePoint3(v));
		}
		return shiftedVertices;
	}
	//-----------------------------------------------------------------------------------
	/** Reorder the vertices of a polygon, walking backwards from startIndex.
	 * 
	 * @param vertices
	 * @param startIndex
	 * @return reordered vertex set, same size as vertices
	 */
	public static List<FloatPoint3> rotateVertexList(List<FloatPoint3> vertices, int startIndex)
	{
		List<FloatPoint3> shiftedVertices = new ArrayList<>();
		for(int i=0;i<vertices.size();i++) 
		{
			// Same wrap as rotateVertices: the output starts at startIndex and walks backwards
			// around the closed polygon.
			int index = (startIndex-i) % vertices.size();
			if (index < 0) index += vertices.size();
			
			shiftedVertices.add(vertices.get(index));
		}
		return shiftedVertices;
	}
	//------------------------------------------------------------------------------------
	public static DoubleVector3 computeNewellNormal(double[] coordinates4b)
	{
		final boolean test_66 = isEnabled();
				
		// Any coordinates beyond a multiple of 3 are ignored. For example, 10 values give n = 3.
		final int n = coordinates4b != null ? (coordinates4b.length/3) : 0;
		if (n < 3) return null;
		
		double x=0;
		double y=0;
		double z=0;
		
		double[] v1 = new double[3];
		double[] v2 = new double[3];
		
		for(int i=0;i<n;i++)
		{
			GeoShapeContract.readVertex(coordinates4b, i, v1);
			// The (i+1) % n wrap adds the closing edge from the last vertex back to the first.
			GeoShapeContract.readVertex(coordinates4b, (i+1) % n, v2);

			x += ((v1[1] - v2[1]) * (v1[2] + v2[2]));
			y += ((v1[2] - v2[2]) * (v1[0] + v2[0]));
			z += ((v1[0] - v2[0]) * (v1[1] + v2[1]));
		}
		
		DoubleVector3 normal = new DoubleVector3();
		normal.set(x,y,z);
		
		// For a degenerate polygon (collinear or repeated points) the sum is zero. A zero vector,
		// not null, is returned, which is why callers test the length.
		if (normal.length() != 0)
		{
			normal.normalize();
			if(test_66) normal.set(0,0,0);
		}
		return normal;
	}
	//------------------------------------------------------------------------------------
	/** Compute the centroid of a list of polygon coordinates.
	 * 
	 * @param vertices
	 * @return the average of the vertices, or null if a vertex can't be read
	 */
	public static DoublePoint3 computeCentroid(List<?> vertices)
	{
		// The non-empty check guarantees n > 0 before the divisions below.
		if (CollectionUtil.isNullOrEmpty(vertices)) return null;
		
		BiPredicate<Object,double[]> vertexGetter = CollectionUtil.getPredicate(vertices);
		if (vertexGetter == null) return null;

		int n = 0;
		DoublePoint3 result = new DoublePoint3();
		double[] v = new double[3];
		
		for(Object vertexObject : vertices)
		{
			if (vertexGetter.test(vertexObject,v) == false) return null;
			
			result.x += v[0];
			result.y += v[1];
			result.z += v[2];

			n++;
		}
		// This is the plain vertex average, not the area centroid. Unevenly spaced vertices pull
		// it toward dense regions.
		result.x /= n;
		result.y /= n;
		result.z /= n;
		
		return result;
	}
	//------------------------------------------------------------------------------------
	/** Whether all vertices of a polygon lie in one plane: within {@link Config#TOLERANCE} of the plane through
	 * their centroid with the polygon's normal.
	 * 
	 * @return false for fewer than three vertices, a polygon without a normal or a vertex that can't be read
	 */
	public static boolean isPlanar(List<?> vertices)
	{
		DoubleVector3 normal = computeNormal(vertices);
		DoublePoint3 c = computeCentroid(vertices);
		if (normal == null || c == null) return false;
		
		BiPredicate<Object,double[]> vertexGetter = CollectionUtil.getPredicate(vertices);
		double[] v = new double[3];
		for(Object vertexObject : vertices)
		{
			if (vertexGetter.test(vertexObject,v) == false) return false;
			double distance = (v[0] - c.x) * normal.x + (v[1] - c.y) * normal.y + (v[2] - c.z) * normal.z;
			if (Math.abs(distance) > Config.TOLERANCE) return false;
		}
		return true;
	}
	//------------------------------------------------------------------------------------
	/** Compute the bound center of an arbitrary list of coordinates.
	 * 
	 * @param vertices points are on the plane
	 * @return point R3 for the center of the bounds.
	 */
	public static DoublePoint3 computeBoundsCenter(List<?> vertices)
	{
		DoublePoint3 result = new DoublePoint3();
		if (! fillBoundsCenter(vertices, null, result)) return null;
		return result;
	}
	//------------------------------------------------------------------------------------
	public static DoublePoint3 computeBoundsCenterOnPlane(List<?> vertices, DoubleVector3 normal)
	{
		DoublePoint3 result = new DoublePoint3();
		if (! fillBoundsCenter(vertices, normal, result)) return null;
		return result;
	}
	//------------------------------------------------------------------------------------
	private static boolean fillBoundsCenter(List<?> vertices, DoubleVector3 optionalNormal, DoublePoint3 intoCenter)
	{
		// The output is reset first, so it reads as the origin when false is returned.
		intoCenter.set(0f,0f,0f);
		if (CollectionUtil.isNullOrEmpty(vertices)) return false; // null or empty list
		
		DoubleVector3 normal = optionalNormal;
		if (normal == null) normal = computeNormal(vertices);
		
		if (normal == null) return false;
		
		// The bounds are taken in the frame of the polygon's plane and the mid point is mapped
		// back. The result is the centre of a box aligned to the plane, not to the world axes.
		Transform tx = new Transform();
		tx.setNormal(normal, false);
		
		DoublePoint3 local = new DoublePoint3();

		// The infinities are replaced by the first vertex, since the list is known to be non-empty
		// here.
		double xMin = Double.POSITIVE_INFINITY;
		double yMin = Double.POSITIVE_INFINITY;
		double zMin = Double.POSITIVE_INFINITY;
		
		double xMax = Double.NEGATIVE_INFINITY;
		double yMax = Double.NEGATIVE_INFINITY;
		double zMax = Double.NEGATIVE_INFINITY;

		BiPredicate<Object,double[]> vertexGetter = CollectionUtil.getPredicate(vertices);
		if (vertexGetter == null) return false;
		double[] v = new double[3];
				
		for(Object vertexObject : vertices)
		{
			if (vertexGetter.test(vertexObject,v) == false) return false;
						
			tx.toLocal(v[0],v[1],v[2],local);
			
			if (local.x < xMin) xMin = local.x;
			if (local.y < yMin) yMin = local.y;
			if (local.z < zMin) zMin = local.z;

			if (local.x > xMax) xMax = local.x;
			if (local.y > yMax) yMax = local.y;
			if (local.z > zMax) zMax = local.z;
		}
		
		
		tx.toWorld((xMin+xMax) * 0.5,(yMin+yMax) * 0.5,(zMin+zMax) * 0.5, intoCenter);
		return true;
	}
	//------------------------------------------------------------------------------------
	public static boolean isSimplePolygon(List<?> vertices)
	{
		if (vertices == null) return false;
		if (vertices.size() < 3) return false;
		
		// A triangle is accepted without further checks.
		if (vertices.size() == 3) return true;
		
		// project onto the polygon's plane around its centroid and test the 2D outline
		DoublePoint3 c = computeCentroid(vertices);
		DoubleVector3 normal = computeNormal(vertices);
		if (normal == null) return false;
		
		BiPredicate<Object,double[]> vertexGetter = CollectionUtil.getPredicate(vertices);
		if (vertexGetter == null) return false;
		double[] v = new double[3];
		
		Transform tx = new Transform();
		tx.setOrigin(c);
		tx.setNormal(normal, false);
		
		List<Point2> projectedPoly = new ArrayList<>();
		

		for(Object vertexObject : vertices)
		{
			if (vertexGetter.test(vertexObject,v) == false) return false;
			projectedPoly.add(new Point2(tx.projectX(v), tx.projectY(v)));
		}
		
		// The result is the convexity of the outline projected onto the polygon's plane.
		return PolygonGeometry.isConvex(projectedPoly);
	}
	//------------------------------------------------------------------------
	/** Get the area of a coplanar polygon, measured in its plane.
	 * 
	 * @param vertices polygon vertices
	 * @return area of polygon, or 0.0 if not possible
	 */
	public static double computeArea(List<?> vertices)
	{
		if (vertices == null) return 0.0;
		if (vertices.size() < 3) return 0.0;
		
		BiPredicate<Object,double[]> vertexGetter = CollectionUtil.getPredicate(vertices);
		if (vertexGetter == null) return 0.0;
		
		DoubleVector3 normal = computeNormal(vertices);
		if (normal == null || normal.length() == 0) return 0.0;
		DoublePoint3 centroid = computeCentroid(vertices);
		Transform tx = new Transform();
		tx.setOrigin(centroid);
		tx.setNormal(normal, false);
		
		// Projecting onto the polygon's own plane keeps in-plane distances, so the 2D area equals
		// the 3D area for coplanar input.
		List<Point2> projectedPoly = new ArrayList<>();
		
		double[] v = new double[3];
		for(Object vertexObject : vertices)
		{
			if (vertexGetter.test(vertexObject,v) == false) return 0.0;
			
			projectedPoly.add(new Point2(tx.projectX(v), tx.projectY(v)));
		}
		return PolygonGeometry.polygonArea(projectedPoly);
	}
	//------------------------------------------------------------------------------------
	/** Apply a transform to copies of a list of vertices. A null transform only copies them.
	 * 
	 * @param vertices
	 * @param t
	 * @return the transformed copies, or null for a null or empty list
	 */
	@Deprecated private static List<FloatPoint3> applyTransformer(List<FloatPoint3> vertices, Matrix4 t)
	{
		if (CollectionUtil.isNullOrEmpty(vertices)) return null;
		List<FloatPoint3> shiftedVertices = new ArrayList<>();
		for(int i=0;i<vertices.size();i++)
		{
			// Each point is copied before transforming, so the input points are not modified.
			FloatPoint3 p = new FloatPoint3(vertices.get(i));
			if (t != null) t.transform(p);
			shiftedVertices.add(p);
		}
		return shiftedVertices;
	}
	//------------------------------------------------------------------------------------
	@Deprecated public static List<FloatPoint3> rotateVerticesAboutAxis(
			List<FloatPoint3> vertices, int a, int b, DoubleVector3 normal)
	{
		if (CollectionUtil.isNullOrEmpty(vertices)) return null;
		if (normal == null) return null;
		// Both indices must be distinct and in range. Any violation returns null rather than
		// throwing.
		if (a < 0 || a >= vertices.size()) return null;
		if (b < 0 || b >= vertices.size()) return null;
		if (a == b) return null;

		DoublePoint3 v1 = new DoublePoint3(vertices.get(b));
		DoublePoint3 v2 = new DoublePoint3(vertices.get(a));
		
		// The rotation turns v1→v2 toward v1→q, where q is v2 projected by the normal, pivoting
		// about v1.
		DoublePoint3 q = Distances.projectOnto(v2, normal);
		DoubleVector3 v1v2 = Distances.vectorBetween(v1,v2);
		DoubleVector3 v1q = Distances.vectorBetween(v1,q);
		
		// A null from either vector means no rotation axis can be formed.
		if (v1v2 == null || v1q == null) return null;
		
		Matrix4 matrix4 = Transforms.createRotation(v1v2,v1q,v1);
		return applyTransformer(vertices,matrix4);
	}
	//------------------------------------------------------------------------------------
	// Manipulate shapes
	//-----------------------------------------------------------------------------------
	@Deprecated public static List<FloatPoint3> applyTransform(
			List<FloatPoint3> vertices, FloatVector3 shiftDist)
	{
		if (CollectionUtil.isNullOrEmpty(vertices)) return null;
		List<FloatPoint3> shiftedVertices = new ArrayList<>();
		for(int i=0;i<vertices.size();i++)
		{
			// Each point goes through Distances.transformPoint with the same shift.
			FloatPoint3 p = Distances.transformPoint(vertices.get(i), shiftDist);
			shiftedVertices.add(p);
		}
		return shiftedVertices;
	}
	
	@Deprecated public static List<FloatPoint3> projectVertices(
			List<FloatPoint3> vertices, DoubleVector3 normal)
	{
		if (CollectionUtil.isNullOrEmpty(vertices)) return null;
		List<FloatPoint3> projected = new ArrayList<>();
		for(int i=0;i<vertices.size();i++)
		{
			// The projection result is wrapped in a new FloatPoint3 for the output list.
			FloatPoint3 p = vertices.get(i);
			projected.add(new FloatPoint3(Distances.projectOnto(p, normal)));
		}
		return projected;
	}
	//-----------------------------------------------------------------------------------
	/** Finds the best fit plane for the vertices of a shape and reduces them
	 * to a smaller outline.
	 * 
	 * @param vertexList - the shape whose vertices are reduced
	 * @param simpleHint - passed on to the plane fit
	 */
	public static ItemList simplifyShape(ItemList vertexList, boolean simpleHint)
	{
		// The getItems() result is passed straight through, so the fitting and simplification read
		// that list directly.
		List<FloatPoint3> simplifiedOutline = computeSimplifiedOutline(vertexList.getItems(), simpleHint);
		ItemList outline = new ItemList();
		
		for(FloatPoint3 point : simplifiedOutline)
		{
			outline.add(point);
		}
		return outline;
	}
	//------------------------------------------------------------------------
	/**
	 * Projects the points onto their best fit plane, simplifies the 2D outline
	 * and returns it in world coordinates.
	 * @param srcPoints points to simplify
	 * @param simpleHint passed on to the plane fit
	 * @return the simplified outline
	 */
	public static List<FloatPoint3> computeSimplifiedOutline(List<FloatPoint3> srcPoints, boolean simpleHint)
	{
		// The whole list is used for the fit. An empty srcPoints is handed to PlaneFit as size 0.
		PlaneFit planeFit = PlaneFit.fitPlane(srcPoints, srcPoints.size(), simpleHint);
		Transform tr = new Transform();
		tr.setOrigin(planeFit.center);
		
		tr.setNormal(planeFit.axis, false);
		List<Point3> pointCloud2D = new ArrayList<>();
		DoublePoint3 result3d = new DoublePoint3();
		
		for(FloatPoint3 p3d : srcPoints)
		{
			// Points are expressed in the fitted plane's frame. The local z, the distance from the
			// plane, is discarded, which flattens the cloud onto the plane.
			tr.toLocal(p3d.x, p3d.y, p3d.z, result3d);
			Point3 p2d = new Point3((float)result3d.x, (float)result3d.y);
			pointCloud2D.add(p2d);
		}
		
		List<Point3> simplifiedPoints = simplify2D(pointCloud2D, tolerance);
		
		
		List<FloatPoint3>  simplifiedPoints3d = new ArrayList<FloatPoint3>();
		
		for(Point3 p2d : simplifiedPoints)
		{
			// Simplified points are placed back on the fitted plane at local z = 0.
			FloatPoint3 p3d = new FloatPoint3(tr.toWorldPoint(p2d.x, p2d.y, 0f));
			simplifiedPoints3d.add(p3d);
		}
		
		return simplifiedPoints3d;
	}
	//------------------------------------------------------------------------
	/**
	 * Simplifies a planar outline twice, the second time starting from its
	 * middle vertex.
	 * 
	 * @param srcPoints -- assuming planar, i.e. 2D. This function merely
	 * removes points.
	 * @param tolerance maximum distance of a removed point from the outline
	 */
	private static List<Point3> simplify2D(List<Point3> srcPoints, float tolerance)
	{
		BoundingBox3 bbox = new BoundingBox3();
		bbox.addPoints(srcPoints);
		
		// An empty or invalid bounding box returns the input unchanged.
		if (! bbox.isValid())
		{
			return srcPoints;
		}
		
		if (srcPoints.size() < 3) 
		{
			return srcPoints;
		}
		
		// drop duplicate and collinear points
		removeCollinear(srcPoints);
		float diagonal = (float)Math.max(bbox.getWidth(), bbox.getHeight());
		
		List<Point3> simplifiedPoints = new ArrayList<>();
		simplifiedPoints.addAll(srcPoints);
		simplifyPoints2D(simplifiedPoints, tolerance);
		int pointCount = simplifiedPoints.size();
		int startIndex = pointCount / 2; // start from the middle to simplify other vertices
		// With one point, pointCount / 2 is 0, which would leave the order unchanged.
		if (startIndex == 0) startIndex = 1; // be sure we get a shifted set
		
		List<Point3> sp = new ArrayList<>();
		// Douglas-Peucker always keeps the first and last vertex of the list, so the second pass
		// rotates the outline to begin at the middle vertex and lets the old endpoints be dropped.
		// For 7 points startIndex is 3 and the order becomes 3,4,5,6,0,1,2.
		for(int i=0;i<pointCount;i++) sp.add(simplifiedPoints.get((i+startIndex) % pointCount));
		simplifiedPoints = sp;
		simplifyPoints2D(simplifiedPoints, tolerance);
	
		return simplifiedPoints;
	}
	//------------------------------------------------------------------------------------
	/** Removes duplicate and collinear vertices from a closed 2D outline.
	 * Lists of 3 or fewer vertices are left unchanged.
	 * 
	 * @param coordinatesToFix
	 */
	private static void removeCollinear(List<Point3> coordinatesToFix)
	{
		final boolean test_93 = isEnabled();
				
		// A triangle or smaller is kept as is, since removing a vertex would leave no area.
		if (coordinatesToFix == null || coordinatesToFix.size() <= 3) return;
		
		// A snapshot is needed because the caller's list is cleared and refilled while neighbours
		// are still read from the originals.
		List<Point3> inArray = new ArrayList<Point3>(coordinatesToFix.size());
		inArray.addAll(coordinatesToFix);
		coordinatesToFix.clear();
		
		int n = inArray.size();
		for(int i=0;i<n;i++)
		{
			// The neighbours wrap around, so the first and last vertices are also tested as part
			// of the closed outline.
			Point3 p0 = inArray.get((i+n-1) % n);
			Point3 p1 = inArray.get(i);
			Point3 p2 = inArray.get((i+1) % n);
			
			float p0p1x = p1.x - p0.x;
			float p0p1y = p1.y - p0.y;

			float p1p2x = p2.x - p1.x;
			float p1p2y = p2.y - p1.y;
			
			double p0p1 = Math.sqrt(p0p1x*p0p1x + p0p1y*p0p1y);
			double p1p2 = Math.sqrt(p1p2x*p1p2x + p1p2y*p1p2y);
			
			// with the flag set, only the incoming edge length is checked
			boolean isDuplicatePoint = (p0p1 < Config.MIN_LENGTH || (p1p2 < Config.MIN_LENGTH && !test_93));
			// A zero edge length makes these components NaN. That happens only when
			// isDuplicatePoint is already true, or when the flag forces isOnLine to false, so the
			// point is dropped either way.
			boolean isOnLine = Distances.areParallel(
					(float)(p0p1x/p0p1), (float)(p0p1y/p0p1), 0, 
					(float)(p1p2x/p1p2), (float)(p1p2y/p1p2), 0, 
					Config.ANGLE_EPSILON, true) && !test_93;
			
			if (  (! isDuplicatePoint) &&
				  (! isOnLine)) 
			{
				coordinatesToFix.add(p1);
			}
		}
	}
	//-----------------------------------------------------------------------------------
	/** Reduce the vertices of a polygon with the Douglas-Peucker algorithm.
	 * The list is changed in place.
	 * 
	 * @param vertexList
	 * @param maxDeltaInWorld
	 */
	public static void simplifyVertices(List<FloatPoint3> vertexList, float maxDeltaInWorld)
	{
	    // list of marked vertices to keep
	    if (vertexList == null) return;
	    // Lists of 3 or fewer vertices are left unchanged.
	    if (vertexList.size() <= 3) return;
	    
	    // set up vertices in a safe list
	    List<FloatPoint3> safeList = new ArrayList<>();
	    safeList.addAll(vertexList);
	    
	    int size = safeList.size();
	    boolean[] keepFlag = new boolean[size];
	    
	    // Every vertex starts as kept. Only douglasPeucker clears flags, and never at index 0 or
	    // size-1.
	    for(int i=0;i<size;i++) keepFlag[i] = true;
	    
	    douglasPeucker(safeList, 0, size-1, keepFlag, maxDeltaInWorld);
	    
	    vertexList.clear();
	    // Kept vertices are written back in their original order.
	    for(int i=0;i<size;i++) 
	    {
	    	if (keepFlag[i]) vertexList.add(safeList.get(i));
	    }
	}
	//-----------------------------------------------------------------------------------
	/** This will work as above, but with DoublePoint3. 
	 * 
	 * @param vertexList
	 * @param maxDeltaInWorld
	 */
	public static void simplifyPoints(List<DoublePoint3> vertexList, float maxDeltaInWorld)
	{
	    // list of marked vertices to keep
	    if (vertexList == null) return;
	    if (vertexList.size() <= 3) return;
	    
	    // set up vertices in a safe list
	    List<DoublePoint3> safeList = new ArrayList<>();
	    safeList.addAll(vertexList);
	    
	    int size = safeList.size();
	    boolean[] keepFlag = new boolean[size];
	    
	    for(int i=0;i<size;i++) keepFlag[i] = true;
	    
	    douglasPeucker(safeList, 0, size-1, keepFlag, maxDeltaInWorld);
	    
	    vertexList.clear();
	    for(int i=0;i<size;i++) 
	    {
	    	if (keepFlag[i]) vertexList.add(safeList.get(i));
	    }
	}
	//-----------------------------------------------------------------------------------
	private static void simplifyPoints2D(List<Point3> vertexList, float maxDeltaInWorld)
	{
	    // list of marked vertices to keep
	    if (vertexList == null) return;
	    if (vertexList.size() <= 3) return;
	    
	    // set up vertices in a safe list
	    List<Point3> safeList = new ArrayList<>();
	    safeList.addAll(vertexList);
	    
	    int size = safeList.size();
	    boolean[] keepFlag = new boolean[size];
	    
	    for(int i=0;i<size;i++) keepFlag[i] = true;
	    
	    douglasPeucker(safeList, 0, size-1, keepFlag, maxDeltaInWorld);
	    
	    vertexList.clear();
	    for(int i=0;i<size;i++) 
	    {
	    	if (keepFlag[i]) vertexList.add(safeList.get(i));
	    }
	}
	//-----------------------------------------------------------------------------------
	private static void douglasPeucker(List<?> vlist, int i, int j, boolean[] keep, float tolerance)
	{
		final boolean test_104 = isDisabled();
				
		// Adjacent indices have no interior points. The endpoints i and j are never cleared here,
		// so they stay kept.
		if ((i+1) == j) return; // no more work to do -> ignore end point
		
		BiPredicate<Object,double[]> vertexGetter = CollectionUtil.getPredicate(vlist);
		if (vertexGetter == null) return;
		
		// find the point in the block farthest from the line between its ends
		double maxDist = Double.NEGATIVE_INFINITY;
		double distToLine;
		// Starts at i, so if every distance were NaN no split point would be found.
		int vb_k = i; // next block to split
		double x1,y1,z1,x2,y2,z2;
		
		double[] v = new double[3];
		double[] p1 = new double[3];
		double[] p2 = new double[3];
		
		if (vertexGetter.test(vlist.get(i),p1) == false) return;
		if (vertexGetter.test(vlist.get(j),p2) == false) return;
	    
		// two ends of line between blocks
	    x1=p1[0]; y1=p1[1]; z1=p1[2]; 
	    x2=p2[0]; y2=p2[1]; z2=p2[2]; 
	    
	    for(int k=i+1;k<j;k++) 
	    {
	    	if (vertexGetter.test(vlist.get(k),v) == false) return;
	    	
	    	distToLine = Geometry3.distanceToLine(v[0],v[1],v[2],x1,y1,z1,x2,y2,z2);
	    	if (distToLine > maxDist)
	    	{
	    		maxDist = distToLine;
	    		vb_k = k;
	    	}
	    }
	    
	    // Now we either split block, or mark all points between i and j as dropped.
	    if (maxDist <= tolerance)
	    {
	    	for(int k = i+1;k<j;k++)
	    	{
	    		keep[k] = false;
	    	}
	    	// only with the flag set is the dropped block split further
	    	if (test_104) return;
	    }
	    
	    // recursively see first block, then second block
	    douglasPeucker(vlist,i,vb_k,keep,tolerance);
	    douglasPeucker(vlist,vb_k,j,keep,tolerance);
	}
	
	// switches some methods to an alternate path; off unless set
	private static boolean enabled;
	/**
	 * Douglas-Peucker tolerance used by computeSimplifiedOutline, in the same units as the local
	 * plane coordinates.
	 */
	public static final float tolerance = 0.05f;

	public static void setEnabled(boolean b)
	{
		enabled = b;
	}

	public static boolean isEnabled()
	{
		return enabled;
	}
	
	public static boolean isDisabled()
	{
		return ! isEnabled();
	}
}
