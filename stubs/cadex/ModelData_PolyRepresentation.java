// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// the polygonal representation of a part: its meshes and line sets
public class ModelData_PolyRepresentation extends ModelData_Representation
{
    private final ModelData_PolyShapeList shapes = new ModelData_PolyShapeList();

    public ModelData_PolyShapeList Get()
    {
        return shapes;
    }
}
