package unnamed;

// The Collada import format of the CAD import plugin (files with the plugin's Collada extensions).
public class ColladaPlugin extends CadFormatPlugin
{
    public ColladaPlugin()
    {
        // Named "Collada" and placed in CadExchangePlugin.readerGroupE.
        super("Collada", CadExchangePlugin.readerGroupE);
    }
}
