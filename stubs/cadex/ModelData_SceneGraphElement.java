// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// an element of a model's scene graph (assembly, instance or part): its name, appearance and properties
public abstract class ModelData_SceneGraphElement
{
    private Base_UTF16String name = new Base_UTF16String("");
    private ModelData_Appearance appearance;
    private ModelData_PropertyTable properties;

    public Base_UTF16String Name()
    {
        return name;
    }

    public void SetName(Base_UTF16String name)
    {
        this.name = name == null ? new Base_UTF16String("") : name;
    }

    public ModelData_Appearance Appearance()
    {
        return appearance;
    }

    public void SetAppearance(ModelData_Appearance appearance)
    {
        this.appearance = appearance;
    }

    public ModelData_PropertyTable Properties()
    {
        return properties;
    }

    public void SetProperties(ModelData_PropertyTable properties)
    {
        this.properties = properties;
    }

    // the type id of the element's class (see GetTypeId of each class)
    public abstract int TypeId();

    abstract void Accept(ModelData_Model.VoidElementVisitor visitor);
}
