// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// Kinds of B-rep shapes.
public enum ModelData_ShapeType
{
    ModelData_ST_Vertex, ModelData_ST_Edge, ModelData_ST_Wire, ModelData_ST_Face, ModelData_ST_Shell, ModelData_ST_Solid, ModelData_ST_Body
}
