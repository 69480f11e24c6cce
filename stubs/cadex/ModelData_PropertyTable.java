// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.LinkedHashMap;
import java.util.Map;

// named properties of an element, handed to a visitor one by one
public class ModelData_PropertyTable
{
    public abstract static class VoidVisitor
    {
        public abstract void Apply(Base_UTF16String name, String value);
    }

    private final Map<String, String> values = new LinkedHashMap<>();

    public void Add(Base_UTF16String name, String value)
    {
        values.put(name.toString(), value);
    }

    public void Accept(VoidVisitor visitor)
    {
        values.forEach((name, value) -> visitor.Apply(new Base_UTF16String(name), value));
    }
}
