package unnamed;

import annotations.NotNull;

import java.nio.ByteOrder;

// A file format the program writes: its name, the extension of its files, the folder that holds them, and how
// the file of each page (depth) is named. Binary formats use one byte order.
public final class FileFormat
{
    public static final ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN; // as the E57 header SaveHeader reads with it

    public static final FileFormat FORMAT_POINT_CLOUD_DEFAULT = new FileFormat("cloud", "bin", "cloud");
    /**
     * Both locator formats share the folder "index"; only their extensions tell their files apart.
     */
    public static final FileFormat LOCATOR_V1 = new FileFormat("locator", "idx", "index");
    public static final FileFormat LOCATOR_LEGACY = new FileFormat("locator-legacy", "loc", "index");
    public static final FileFormat OBJ = new FileFormat("obj", "obj", "models");

    @NotNull
    private final String name;
    @NotNull
    private final FileExtension extension;
    @NotNull
    private final String directoryName;

    /**
     * Package-private: formats are made only inside this package, as the constants above.
     */
    FileFormat(@NotNull final String name, @NotNull final String extension, @NotNull final String directoryName)
    {
        this.name = name;
        this.extension = new FileExtension(extension);
        this.directoryName = directoryName;
    }

    @NotNull
    public String getName()
    {
        return name;
    }

    @NotNull
    public FileExtension getExtension()
    {
        return extension;
    }

    @NotNull
    public String getDirectoryName()
    {
        return directoryName;
    }

    // the file of the first (or only) page
    @NotNull
    public String getFileName()
    {
        return extension.applyTo(name);
    }

    // the file of the page at the given depth; page 0 is the plain file name
    @NotNull
    public String getFileName(final int depth)
    {
        // Depth 0 and negative depths give the plain name. getFileName(3) of
        // FORMAT_POINT_CLOUD_DEFAULT applies the extension to "cloud_3".
        return depth <= 0 ? getFileName() : extension.applyTo(name + "_" + depth);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
