/*
 * Converts geometry values (float vectors, double points with an optional Matrix4 transform, and
 * directions) into cadex model types, appending vectors and points to model lists. A static Flags4
 * array, read through getPool and replaced through setPool, is shared by these methods and by
 * AppearanceConverter.colorToModelColor. Whether that array is null changes how the append loops
 * start and whether toModelPoint touches Flags4.
 */
package unnamed;

import cadex.ModelData_Direction;
import cadex.ModelData_Point;
import cadex.ModelData_PointList;
import cadex.ModelData_Vectorf;
import cadex.ModelData_VectorfList;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatVector3;
import geom.Matrix4;

public class GeometryConverter {
    /**
     * Stays null until setPool is called. The methods here check only whether it is null, never
     * its contents.
     */
    private static Flags4[] pool;

    public static void addVectors( ModelData_VectorfList list,
                                   FloatVector3[] exportedVectors ) {
        Flags4[] pool = GeometryConverter.getPool();
        int i = 0;
        // with a pool set, the first element is converted before the bounds check
        boolean checkBounds = null == pool;
        while( !checkBounds || i < exportedVectors.length ) {
            list.add( GeometryConverter.toModelVector( exportedVectors[i] ) );
            i++;
            checkBounds = true;
        }
    }

    public static void addPoints( ModelData_PointList list,
                                  DoublePoint3[] exportedPoints,
                                  Matrix4 trafo ) {
        Flags4[] pool = GeometryConverter.getPool();
        // One buffer is reused for every element: set loads the next input, and trafo acts on the
        // buffer rather than on the array, so a null trafo adds the points unchanged.
        DoublePoint3 transformedP = new DoublePoint3();
        int i = 0;
        // with a pool set, the first element is converted before the bounds check
        boolean checkBounds = null == pool;
        while( !checkBounds || i < exportedPoints.length ) {
            transformedP.set( exportedPoints[i] );
            if( null != trafo ) {
                trafo.transform( transformedP );
            }
            list.add( GeometryConverter.toModelPoint( transformedP ) );
            i++;
            checkBounds = true;
        }
        // Runs once after the loop, even when no point was added. A full Flags4 swaps in a new
        // four-slot pool that later calls will see.
        if( Flags4.isFull() ) {
            GeometryConverter.setPool( new Flags4[4] );
        }
    }

    public static ModelData_Point toModelPoint( Coordinate coordinate ) {
        Flags4[] pool = GeometryConverter.getPool();
        DoublePoint3 p = new DoublePoint3( coordinate.x(), coordinate.y(), coordinate.z() );
        ModelData_Point modelPoint = new ModelData_Point( p.x, p.y, p.z );
        // Conversion touches Flags4 only while a pool is set, and it marks Flags4 dirty exactly
        // when it is not yet full.
        if( null != pool ) {
            Flags4.setDirty( !Flags4.isFull() );
        }
        return modelPoint;
    }

    public static ModelData_Vectorf toModelVector( FloatVector3 vec ) {
        return new ModelData_Vectorf( vec.x, vec.y, vec.z );
    }

    public static ModelData_Direction toModelDirection( DoubleVector3 dir ){
        return new ModelData_Direction(dir.x, dir.y, dir.z );
    }

    static {
        if( null != GeometryConverter.getPool() ) {
            GeometryConverter.setPool( new Flags4[5] );
        }
    }

    public static void setPool( Flags4[] pool ) {
        GeometryConverter.pool = pool;
    }

    public static Flags4[] getPool() {
        return pool;
    }
}
