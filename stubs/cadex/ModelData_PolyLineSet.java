// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

// A set of polylines.
public class ModelData_PolyLineSet extends ModelData_PolyVertexSet
{
    private static final int TYPE_ID = 2;

    private final List<List<ModelData_Point>> lines = new ArrayList<>();

    public static int GetTypeId() { return TYPE_ID; }

    public static ModelData_PolyLineSet Cast(ModelData_PolyVertexSet shape)
    {
        return shape instanceof ModelData_PolyLineSet p ? p : null;
    }

    @Override
    public int TypeId() { return TYPE_ID; }

    public int NumberOfPolyLines() { return lines.size(); }

    public int NumberOfVertices(int line) { return lines.get(line).size(); }

    public ModelData_Point Coordinate(int line, int vertex) { return lines.get(line).get(vertex); }
}
