package unnamed;

// The Parasolid import format of the CAD import plugin (files with the plugin's Parasolid extensions).
public class ParaPlugin extends CadFormatPlugin
{
    public ParaPlugin()
    {
        // Registered under the name "Parasolid" with CadExchangePlugin.readerGroupF.
        super("Parasolid", CadExchangePlugin.readerGroupF);
    }
}
