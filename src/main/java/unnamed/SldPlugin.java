package unnamed;

// The SolidWorks import format of the CAD import plugin (files with the plugin's SolidWorks extensions).
public class SldPlugin extends CadFormatPlugin
{
    public SldPlugin()
    {
        // Passes the format name and CadExchangePlugin.readerGroupG to the base plugin.
        super("SolidWorks", CadExchangePlugin.readerGroupG);
    }
}
