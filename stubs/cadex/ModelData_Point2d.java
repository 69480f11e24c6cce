// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// A 2D point (UV coordinate).
public class ModelData_Point2d
{
    private final double x, y;

    public ModelData_Point2d(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public double X() { return x; }
    public double Y() { return y; }
}
