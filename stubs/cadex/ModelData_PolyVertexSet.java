// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

// A mesh shape: a set of vertices with its look.
public class ModelData_PolyVertexSet
{
    protected final List<ModelData_Point> coordinates = new ArrayList<>();
    private ModelData_Appearance appearance;

    public int TypeId() { return 0; }

    public ModelData_Appearance Appearance() { return appearance; }

    public void SetAppearance(ModelData_Appearance appearance) { this.appearance = appearance; }

    public int NumberOfVertices() { return coordinates.size(); }

    public ModelData_Point Coordinate(int index) { return coordinates.get(index); }
}
