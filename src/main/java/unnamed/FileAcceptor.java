package unnamed;

import annotations.NotNull;

import java.io.File;

// The model and data file formats the importers and exporters handle, each known by its file extension, with
// what the import dialog may offer for it.
public enum FileAcceptor implements LoadStatus
{
    /**
     * The columns are the extension, whether structure can be kept, and whether the format is
     * calibrated.
     */
    OBJ("obj", true, false),
    RVM("rvm", true, false),
    MSZ("msz", false, true),
    MSZ2("msz2", false, true),
    VSZ("vsz", false, true),
    ATT("att", false, false),
    DATAL("datal", true, false),
    CSV("csv", false, false);

    @NotNull
    private final FileFormat type;
    private final boolean keepsStructure;
    private final boolean calibrated;

    FileAcceptor(final String extension, final boolean keepsStructure, final boolean calibrated)
    {
        // The lower-case constant name fills both the first and third arguments, so renaming a
        // constant changes them.
        this.type = new FileFormat(name().toLowerCase(), extension, name().toLowerCase());
        this.keepsStructure = keepsStructure;
        this.calibrated = calibrated;
    }

    // whether the file has this format's extension
    public boolean accepts(final File file)
    {
        // The comparison ignores case, so "a.OBJ" is accepted as OBJ. A null file is never
        // accepted.
        return file != null && type.getExtension().getExtension().equalsIgnoreCase(FileExtension.fromFile(file).getExtension());
    }

    // whether the file kind has this format's extension
    public boolean accepts(final AppInfo kind)
    {
        return kind != null && type.getExtension().getExtension().equalsIgnoreCase(kind.getExtension());
    }

    // whether any of the formats accepts the file
    public static boolean acceptsAny(final File file)
    {
        for(FileAcceptor format : values())
            if(format.accepts(file))
                return true;
        return false;
    }

    @Override
    public FileFormat getType()
    {
        return type;
    }

    @Override
    public boolean canKeepStructure()
    {
        return keepsStructure;
    }

    @Override
    public boolean supportsCalibration(final File file)
    {
        // Only MSZ, MSZ2 and VSZ are calibrated, and they are so only for a file with their own
        // extension.
        return calibrated && accepts(file);
    }

    @Override
    public boolean hasUnitOptions()
    {
        // Unit options are offered exactly for the formats that are not calibrated.
        return !calibrated;
    }

    @Override
    public boolean canCheckExisting()
    {
        return true;
    }
}
