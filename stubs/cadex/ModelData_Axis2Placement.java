// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// A placement given by an origin, its main axis and a reference direction.
public class ModelData_Axis2Placement
{
    private final ModelData_Direction axis;

    public ModelData_Axis2Placement(ModelData_Direction axis)
    {
        this.axis = axis;
    }

    public ModelData_Direction Axis() { return axis; }
}
