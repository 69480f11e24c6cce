// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

public class ModelData_Vectorf
{
    private final float x, y, z;

    public ModelData_Vectorf(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float X() { return x; }
    public float Y() { return y; }
    public float Z() { return z; }
}
