package unnamed;

import java.io.File;

// The SolidWorks import format of the CAD import plugin: it accepts files with the plugin's SolidWorks extensions and loads
// them through the CAD SDK (ModelLoader); CadExchangePlugin registers it with the file dialogs.
public class SldPlugin implements LoadStatus
{
    private final FileFormat type = new FileFormat("SolidWorks", CadExchangePlugin.readerGroupG[0].getExtension(), "cad");

    public boolean accepts(final File file)
    {
        if(file == null)
            return false;
        final FileExtension extension = FileExtension.fromFile(file);
        for(FileExtension accepted : CadExchangePlugin.readerGroupG)
            if(accepted.getExtension().equalsIgnoreCase(extension.getExtension()))
                return true;
        return false;
    }

    public Document3 load(final FileLoader loader)
    {
        return ModelLoader.loadModel(loader);
    }

    @Override
    public FileFormat getType()
    {
        return type;
    }

    @Override
    public boolean canKeepStructure()
    {
        return true;
    }

    @Override
    public boolean supportsCalibration(final File file)
    {
        return false;
    }

    @Override
    public boolean hasUnitOptions()
    {
        return true;
    }

    @Override
    public boolean canCheckExisting()
    {
        return true;
    }
}
