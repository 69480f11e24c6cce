// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

// a CAD model: its root elements, walked by element visitors
public class ModelData_Model
{
    // visits the scene graph: assemblies and instances are entered (children visited when VisitEnter returns true)
    // and left, parts applied
    public abstract static class VoidElementVisitor
    {
        public boolean VisitEnter(ModelData_Assembly element) { return true; }
        public void VisitLeave(ModelData_Assembly element) {}
        public boolean VisitEnter(ModelData_Instance element) { return true; }
        public void VisitLeave(ModelData_Instance element) {}
        public void Apply(ModelData_Part element) {}
    }

    private final List<ModelData_SceneGraphElement> roots = new ArrayList<>();

    public void AddRoot(ModelData_SceneGraphElement element)
    {
        roots.add(element);
    }

    public boolean IsEmpty()
    {
        return roots.isEmpty();
    }

    public void Accept(VoidElementVisitor visitor)
    {
        for(ModelData_SceneGraphElement root : roots)
            root.Accept(visitor);
    }
}
