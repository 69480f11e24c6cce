package unnamed;

// The FBX import format of the CAD import plugin (files with the plugin's FBX extensions).
public class FbxPlugin extends CadFormatPlugin
{
    public FbxPlugin()
    {
        super("FBX", CadExchangePlugin.readerGroupH);
    }
}
