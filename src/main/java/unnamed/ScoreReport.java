/*
 * Holds a fixed set of FileExtension constants as static final fields, each built from a suffix
 * written without its dot; the class only groups them and is never instantiated.
 */
package unnamed;

// The file extensions of the CAD formats the CAD import plugin reads.
public final class ScoreReport
{
    /**
     * STEP files use either of two suffixes, so each suffix gets a constant of its own.
     */
    public static final FileExtension stepExtA = new FileExtension("step");
    public static final FileExtension stepExtB = new FileExtension("stp");
    public static final FileExtension ifcExt = new FileExtension("ifc");
    public static final FileExtension stlExt = new FileExtension("stl");
    public static final FileExtension vrmlExt = new FileExtension("wrl");
    public static final FileExtension colladaExt = new FileExtension("dae");
    public static final FileExtension paraExtA = new FileExtension("x_t");
    public static final FileExtension paraExtB = new FileExtension("x_b");
    public static final FileExtension sldExtA = new FileExtension("sldprt");
    public static final FileExtension sldExtB = new FileExtension("sldasm");
    public static final FileExtension fbxExt = new FileExtension("fbx");
    public static final FileExtension dxfExt = new FileExtension("dxf");

    /**
     * Private so that no instance can be made outside the class.
     */
    private ScoreReport()
    {
    }
}
