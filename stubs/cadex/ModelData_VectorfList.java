// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.ArrayList;

public class ModelData_VectorfList extends ArrayList<ModelData_Vectorf>
{
    public ModelData_Vectorf Access(int i) { return get(i); }
    public int Size() { return size(); }
}
