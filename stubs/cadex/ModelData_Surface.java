// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// The surface of a face.
public class ModelData_Surface
{
    private final ModelData_SurfaceType type;

    public ModelData_Surface(ModelData_SurfaceType type)
    {
        this.type = type;
    }

    public ModelData_SurfaceType Type() { return type; }
}
