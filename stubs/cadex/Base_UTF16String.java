// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

public class Base_UTF16String
{
    private final String value;

    public Base_UTF16String(String value)
    {
        this.value = value == null ? "" : value;
    }

    public boolean IsEmpty()
    {
        return value.isEmpty();
    }

    @Override
    public String toString()
    {
        return value;
    }
}
