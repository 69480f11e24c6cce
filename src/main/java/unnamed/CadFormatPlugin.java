package unnamed;

import java.io.File;

// An import format of the CAD import plugin: it accepts files with the format's extensions and loads them through
// the CAD SDK (ModelLoader); CadExchangePlugin registers each format with the file dialogs.
public abstract class CadFormatPlugin implements LoadStatus
{
    private final FileFormat type;
    private final FileExtension[] extensions;

    /**
     * At least one extension is needed: the format's type uses the first one, and an empty array
     * throws.
     */
    protected CadFormatPlugin(final String name, final FileExtension[] extensions)
    {
        this.type = new FileFormat(name, extensions[0].getExtension(), "cad");
        this.extensions = extensions;
    }

    /**
     * A null file is refused. Extensions are compared ignoring case, so ".STP" matches "stp".
     */
    public boolean accepts(final File file)
    {
        if(file == null)
            return false;
        final FileExtension extension = FileExtension.fromFile(file);
        for(FileExtension accepted : extensions)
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

    /**
     * Every format of this plugin has the same fixed answers below; a format overrides them to
     * differ.
     */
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
