package unnamed;

// File naming of the native libraries the CAD import loads: the platform's library file suffix.
public final class Formatter2
{
    public static final Formatter2 defaultUnitGC = new Formatter2();

    private Formatter2()
    {
    }

    // ".dll", ".so" or ".dylib", as the platform names a library file
    public String getExtension()
    {
        // mapLibraryName adds the platform's prefix and suffix, e.g. "x.dll" or "libx.so".
        // Everything from the last dot on is returned.
        final String mapped = System.mapLibraryName("x");
        return mapped.substring(mapped.lastIndexOf('.'));
    }
}
