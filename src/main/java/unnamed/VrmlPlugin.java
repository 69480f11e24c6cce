package unnamed;

// The VRML import format of the CAD import plugin (files with the plugin's VRML extensions).
public class VrmlPlugin extends CadFormatPlugin
{
    public VrmlPlugin()
    {
        // Passes the name "VRML" and CadExchangePlugin.readerGroupD to the base plugin.
        super("VRML", CadExchangePlugin.readerGroupD);
    }
}
