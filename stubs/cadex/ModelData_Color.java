// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

public class ModelData_Color
{
    private int r, g, b, a = 255;

    public ModelData_Color()
    {
    }

    public ModelData_Color(int r, int g, int b, int a)
    {
        Set(r, g, b, a);
    }

    public void Set(int r, int g, int b, int a)
    {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public int R() { return r; }
    public int G() { return g; }
    public int B() { return b; }
    public int A() { return a; }
}
