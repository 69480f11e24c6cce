// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// A 3D vector.
public class ModelData_Vector
{
    private double x, y, z;

    public ModelData_Vector(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double X() { return x; }
    public double Y() { return y; }
    public double Z() { return z; }

    // a vector takes the rotation of the transformation, not its translation
    public void Transform(ModelData_Transformation t)
    {
        final double nx = t.Data(0, 0) * x + t.Data(0, 1) * y + t.Data(0, 2) * z;
        final double ny = t.Data(1, 0) * x + t.Data(1, 1) * y + t.Data(1, 2) * z;
        final double nz = t.Data(2, 0) * x + t.Data(2, 1) * y + t.Data(2, 2) * z;
        x = nx;
        y = ny;
        z = nz;
    }
}
