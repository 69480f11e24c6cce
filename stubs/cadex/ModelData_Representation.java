// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

public abstract class ModelData_Representation
{
    private Base_UTF16String name = new Base_UTF16String("");

    public Base_UTF16String Name()
    {
        return name;
    }

    public void SetName(Base_UTF16String name)
    {
        this.name = name;
    }
}
