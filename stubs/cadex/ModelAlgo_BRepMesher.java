// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// Meshes B-rep bodies. The stand-in has no geometry kernel, so the mesh of a body holds no shapes.
public class ModelAlgo_BRepMesher
{
    private final ModelAlgo_BRepMesherParameters parameters;

    public ModelAlgo_BRepMesher(ModelAlgo_BRepMesherParameters parameters)
    {
        this.parameters = parameters;
    }

    public ModelData_PolyShapeList Compute(ModelData_Body body)
    {
        return new ModelData_PolyShapeList();
    }
}
