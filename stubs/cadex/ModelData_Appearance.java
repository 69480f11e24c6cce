// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

public class ModelData_Appearance
{
    private ModelData_Color color;
    private ModelData_TextureSet textureSet;

    public ModelData_Appearance()
    {
    }

    public void Set(ModelData_Color color)
    {
        this.color = color;
    }

    public void Set(ModelData_TextureSet textureSet)
    {
        this.textureSet = textureSet;
    }

    // copies the colour into the given one; false when the appearance has none
    public boolean ToColor(ModelData_Color target)
    {
        if(color == null || target == null)
            return false;
        target.Set(color.R(), color.G(), color.B(), color.A());
        return true;
    }

    public ModelData_TextureSet TextureSet()
    {
        return textureSet;
    }
}
