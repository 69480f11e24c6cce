// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// A face of a B-rep body, lying on a surface.
public class ModelData_Face extends ModelData_Shape
{
    private final ModelData_Surface surface;

    public ModelData_Face(ModelData_Surface surface)
    {
        super(ModelData_ShapeType.ModelData_ST_Face);
        this.surface = surface;
    }

    public static ModelData_Face Cast(ModelData_Shape shape)
    {
        return shape instanceof ModelData_Face f ? f : null;
    }

    public ModelData_Surface Surface() { return surface; }
}
