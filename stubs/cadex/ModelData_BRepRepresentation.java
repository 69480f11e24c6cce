// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// the boundary representation of a part: its bodies
public class ModelData_BRepRepresentation extends ModelData_Representation
{
    private final ModelData_BodyList bodies = new ModelData_BodyList();

    public ModelData_BodyList Get()
    {
        return bodies;
    }

    // the look of a body; the stand-in stores none, so bodies take the part's look
    public ModelData_Appearance Appearance(ModelData_Body body)
    {
        return null;
    }
}
