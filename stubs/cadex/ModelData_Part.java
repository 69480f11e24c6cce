// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

public class ModelData_Part extends ModelData_SceneGraphElement
{
    private ModelData_BRepRepresentation brep;
    private final List<ModelData_PolyRepresentation> polys = new ArrayList<>();

    public ModelData_Part(Base_UTF16String name)
    {
        SetName(name);
    }

    public static int GetTypeId()
    {
        return 3;
    }

    @Override
    public int TypeId()
    {
        return GetTypeId();
    }

    public ModelData_BRepRepresentation BRepRepresentation()
    {
        return brep;
    }

    public void AddRepresentation(ModelData_BRepRepresentation representation)
    {
        this.brep = representation;
    }

    public void AddRepresentation(ModelData_PolyRepresentation representation)
    {
        polys.add(representation);
    }

    // the first polygonal representation matching the mask (any: the first one), or null
    public ModelData_PolyRepresentation PolyRepresentation(ModelData_RepresentationMask mask)
    {
        return polys.isEmpty() ? null : polys.get(0);
    }

    @Override
    void Accept(ModelData_Model.VoidElementVisitor visitor)
    {
        visitor.Apply(this);
    }
}
