package unnamed;

// The STEP import format of the CAD import plugin (files with the plugin's STEP extensions).
public class StepPlugin extends CadFormatPlugin
{
    public StepPlugin()
    {
        // Passes the format name and CadExchangePlugin.readerGroupA to the base plugin.
        super("STEP", CadExchangePlugin.readerGroupA);
    }
}
