// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.EnumMap;
import java.util.Map;

// the SDK-wide settings
public class Base_Settings
{
    private static final Base_Settings DEFAULT = new Base_Settings();
    private final Map<Base_Settings$Id, Object> values = new EnumMap<>(Base_Settings$Id.class);

    public static Base_Settings Default()
    {
        return DEFAULT;
    }

    public boolean SetValue(Base_Settings$Id id, boolean value)
    {
        values.put(id, value);
        return true;
    }

    public Object Value(Base_Settings$Id id)
    {
        return values.get(id);
    }
}
