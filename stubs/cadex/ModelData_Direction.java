// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

public class ModelData_Direction
{
    private final double x, y, z;

    public ModelData_Direction(double x, double y, double z)
    {
        final double length = Math.sqrt(x * x + y * y + z * z);
        this.x = length == 0 ? 0 : x / length;
        this.y = length == 0 ? 0 : y / length;
        this.z = length == 0 ? 1 : z / length;
    }

    public double X() { return x; }
    public double Y() { return y; }
    public double Z() { return z; }
}
