package unnamed;

// The IFC import format of the CAD import plugin (files with the plugin's IFC extensions).
public class IfcPlugin extends CadFormatPlugin
{
    public IfcPlugin()
    {
        super("IFC", CadExchangePlugin.readerGroupB);
    }
}
