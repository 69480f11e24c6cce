// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// How finely B-rep bodies are meshed.
public class ModelAlgo_BRepMesherParameters
{
    public enum Granularity { Coarse, Medium, Fine, VeryFine }

    private final Granularity granularity;

    public ModelAlgo_BRepMesherParameters(Granularity granularity)
    {
        this.granularity = granularity;
    }

    public Granularity GetGranularity() { return granularity; }
}
