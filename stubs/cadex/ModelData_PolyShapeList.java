// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

// A list of mesh shapes.
public class ModelData_PolyShapeList
{
    private final List<ModelData_PolyVertexSet> shapes = new ArrayList<>();

    public ModelData_PolyShapeList()
    {
    }

    public long Size() { return shapes.size(); }

    public ModelData_PolyVertexSet Access(long index) { return shapes.get((int) index); }

    public void Append(ModelData_PolyVertexSet shape) { shapes.add(shape); }
}
