// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// a texture of an appearance, named by the image file it was read from, handed to a visitor
public class ModelData_Texture
{
    public abstract static class VoidVisitor
    {
        public abstract void Visit(ModelData_Texture texture);
    }

    private final Base_UTF16String name;

    public ModelData_Texture(Base_UTF16String name)
    {
        this.name = name;
    }

    public Base_UTF16String Name()
    {
        return name;
    }

    public void Accept(VoidVisitor visitor)
    {
        visitor.Visit(this);
    }
}
