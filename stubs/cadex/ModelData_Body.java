// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// A B-rep body.
public class ModelData_Body extends ModelData_Shape
{
    private final ModelData_BodyType bodyType;

    public ModelData_Body(ModelData_BodyType bodyType)
    {
        super(ModelData_ShapeType.ModelData_ST_Body);
        this.bodyType = bodyType;
    }

    public ModelData_BodyType BodyType() { return bodyType; }
}
