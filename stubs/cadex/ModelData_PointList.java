// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.ArrayList;

public class ModelData_PointList extends ArrayList<ModelData_Point>
{
    public ModelData_Point Access(int i) { return get(i); }
    public int Size() { return size(); }
}
