package unnamed;

// Descriptive properties written with an index (e.g. the name of the source it was built from).
public class Metadata extends PropertyBag
{
    /**
     * Starts with no properties; values are put in after creation.
     */
    public Metadata()
    {
        super();
    }
}
