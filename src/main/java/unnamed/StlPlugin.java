package unnamed;

// The STL import format of the CAD import plugin (files with the plugin's STL extensions).
public class StlPlugin extends CadFormatPlugin
{
    public StlPlugin()
    {
        // Passes the format name and CadExchangePlugin.readerGroupC to the base plugin.
        super("STL", CadExchangePlugin.readerGroupC);
    }
}
