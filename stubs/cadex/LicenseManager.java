// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// The licence activation of the CAD SDK. The stand-in always refuses: no key activates it.
public final class LicenseManager
{
    private LicenseManager()
    {
    }

    public static boolean Activate(String key)
    {
        return false;
    }
}
