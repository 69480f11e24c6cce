// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

// A triangle mesh: vertices, normals and UV coordinates, and per face the indices of its three corners.
public class ModelData_IndexedTriangleSet extends ModelData_PolyVertexSet
{
    private static final int TYPE_ID = 1;

    private final List<ModelData_Vectorf> normals = new ArrayList<>();
    private final List<ModelData_Point2d> uvs = new ArrayList<>();
    private final List<int[]> faces = new ArrayList<>();

    public static int GetTypeId() { return TYPE_ID; }

    public static ModelData_IndexedTriangleSet Cast(ModelData_PolyVertexSet shape)
    {
        return shape instanceof ModelData_IndexedTriangleSet t ? t : null;
    }

    @Override
    public int TypeId() { return TYPE_ID; }

    public int NumberOfNormals() { return normals.size(); }

    public ModelData_Vectorf Normal(int index) { return normals.get(index); }

    public boolean HasUVCoordinates() { return !uvs.isEmpty(); }

    public int NumberOfUVCoordinates() { return uvs.size(); }

    public ModelData_Point2d UVCoordinate(int index) { return uvs.get(index); }

    public int NumberOfFaces() { return faces.size(); }

    // each face holds 3 coordinate, 3 normal and 3 UV indices
    public int CoordinateIndex(int face, int corner) { return faces.get(face)[corner]; }

    public int NormalIndex(int face, int corner) { return faces.get(face)[3 + corner]; }

    public int UVCoordinateIndex(int face, int corner) { return faces.get(face)[6 + corner]; }
}
