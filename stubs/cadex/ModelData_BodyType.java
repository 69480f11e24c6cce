// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// Kinds of B-rep bodies.
public enum ModelData_BodyType
{
    ModelData_BT_Undefined, ModelData_BT_Solid, ModelData_BT_Sheet, ModelData_BT_Wireframe, ModelData_BT_Acorn
}
