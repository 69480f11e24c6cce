// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

public class ModelData_Point
{
    private final double x, y, z;

    public ModelData_Point(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double X() { return x; }
    public double Y() { return y; }
    public double Z() { return z; }
}
