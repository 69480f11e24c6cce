package unnamed;

import cadex.Base_UTF16String;
import cadex.ModelData_PropertyTable;

// Collects the named properties of a CAD model element into a property map (values cut to the given width when
// it is positive).
public class PropertyCollector extends ModelData_PropertyTable.VoidVisitor
{
    private final int width;
    private final PropertyMap properties = new PropertyMap();

    public PropertyCollector(final int width)
    {
        this.width = width;
    }

    @Override
    public void Apply(final Base_UTF16String name, final String value)
    {
        // A null value is stored as empty text.
        final String text = value == null ? "" : value;
        // A width of 0 or less keeps the whole text; width 3 turns "abcdef" into "abc".
        properties.put(name.toString(), width > 0 && text.length() > width ? text.substring(0, width) : text);
    }

    public PropertyMap getProperties()
    {
        return properties;
    }
}
