// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

public class ModelData_Texture
{
    private final Base_UTF16String name;

    public ModelData_Texture(Base_UTF16String name)
    {
        this.name = name;
    }

    public Base_UTF16String Name()
    {
        return name;
    }
}
