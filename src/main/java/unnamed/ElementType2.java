package unnamed;

import cadex.ModelData_BRepRepresentation;
import cadex.ModelData_PolyRepresentation;
import cadex.ModelData_Representation;

// The kind of an element of a CAD model's scene graph, as the model tree shows it.
public enum ElementType2
{
    ASSEMBLY,
    INSTANCE,
    PART,
    BREP,
    POLYREP,
    REPRESENTATION;

    public static ElementType2 forRepresentation(final ModelData_Representation representation)
    {
        // The two specific kinds are tested first. Any other representation, and null, falls to
        // REPRESENTATION.
        if(representation instanceof ModelData_BRepRepresentation)
            return BREP;
        if(representation instanceof ModelData_PolyRepresentation)
            return POLYREP;
        return REPRESENTATION;
    }
}
