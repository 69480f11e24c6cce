// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

// a group of instances
public class ModelData_Assembly extends ModelData_SceneGraphElement
{
    private final List<ModelData_Instance> instances = new ArrayList<>();

    public ModelData_Assembly(Base_UTF16String name)
    {
        SetName(name);
    }

    public static int GetTypeId()
    {
        return 1;
    }

    @Override
    public int TypeId()
    {
        return GetTypeId();
    }

    public ModelData_Instance AddInstance(ModelData_SceneGraphElement element, ModelData_Transformation transformation, Base_UTF16String name)
    {
        final ModelData_Instance instance = new ModelData_Instance(element, transformation, name);
        instances.add(instance);
        return instance;
    }

    @Override
    void Accept(ModelData_Model.VoidElementVisitor visitor)
    {
        if(visitor.VisitEnter(this))
            for(ModelData_Instance instance : instances)
                instance.Accept(visitor);
        visitor.VisitLeave(this);
    }
}
