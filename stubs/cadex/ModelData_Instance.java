// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// a placed reference to another element, with an optional transformation
public class ModelData_Instance extends ModelData_SceneGraphElement
{
    private final ModelData_SceneGraphElement reference;
    private ModelData_Transformation transformation;

    public ModelData_Instance(ModelData_SceneGraphElement reference, ModelData_Transformation transformation, Base_UTF16String name)
    {
        this.reference = reference;
        this.transformation = transformation;
        SetName(name);
    }

    public static int GetTypeId()
    {
        return 2;
    }

    @Override
    public int TypeId()
    {
        return GetTypeId();
    }

    public ModelData_SceneGraphElement Reference()
    {
        return reference;
    }

    public boolean HasTransformation()
    {
        return transformation != null;
    }

    public ModelData_Transformation Transformation()
    {
        return transformation;
    }

    @Override
    void Accept(ModelData_Model.VoidElementVisitor visitor)
    {
        if(visitor.VisitEnter(this) && reference != null)
            reference.Accept(visitor);
        visitor.VisitLeave(this);
    }
}
