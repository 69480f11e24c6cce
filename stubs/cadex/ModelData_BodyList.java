// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

// A list of B-rep bodies.
public class ModelData_BodyList
{
    private final List<ModelData_Body> bodies = new ArrayList<>();

    public ModelData_BodyList()
    {
    }

    public long Size() { return bodies.size(); }

    public ModelData_Body Access(long index) { return bodies.get((int) index); }

    public void Append(ModelData_Body body) { bodies.add(body); }
}
