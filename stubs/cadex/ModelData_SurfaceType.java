// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// Kinds of surfaces of faces.
public enum ModelData_SurfaceType
{
    ModelData_ST_Plane, ModelData_ST_Cylinder, ModelData_ST_Cone, ModelData_ST_Sphere, ModelData_ST_Torus, ModelData_ST_BSpline, ModelData_ST_Trimmed
}
