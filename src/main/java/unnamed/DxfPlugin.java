package unnamed;

// The DXF import format of the CAD import plugin (files with the plugin's DXF extensions).
public class DxfPlugin extends CadFormatPlugin
{
    public DxfPlugin()
    {
        // Format name "DXF", with the readers of CadExchangePlugin.readerGroupI.
        super("DXF", CadExchangePlugin.readerGroupI);
    }
}
