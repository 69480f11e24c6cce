/*
 * Holds a mutable set of options as public fields, each given its default by an instance
 * initializer block placed next to it. Java runs these blocks in source order before any
 * constructor body, so the constructors only overwrite what they set. The copy constructor
 * transfers every field one by one.
 */
package unnamed;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public class ExportOptions {

    public boolean replaceExisting;
    public ElementBuilder archiveOptions;
    public Color color;
    public Format2 compression;

    {
        replaceExisting = false;
    }

    public Path sourcePath, targetPath;
    {
        sourcePath = targetPath = null;
    }

    public Map<String, List<ZipEntryPath>> entriesByName;
    public boolean includeHidden;
    {
        includeHidden = true;
    }
    public boolean followLinks;
    {
        followLinks = true;
    }
    /** Set by the CAD model loader: the model is read into another scene (embedded), or on its own (standalone). */
    public boolean embedded, standalone;
    public File outputFile;
    public Document3 archive;


    public int limit;
    {
        // The default is one below Integer.MAX_VALUE: 2147483647 - 1 = 2147483646.
        limit =  2147483646;
    }
    public boolean dryRun;

    {
        dryRun = false;
    }
    public boolean skipExisting, verify;
    {
        skipExisting = verify = false;
    }

    public ExportOptions() {
    }

    /** Options with replaceExisting, skipExisting and dryRun set as given (an import by drop: skip what is there). */
    public ExportOptions(boolean replaceExisting, boolean skipExisting, boolean dryRun) {
        // The instance initializers have already run, so these three assignments replace the false
        // defaults; every other field keeps its initializer value.
        this.replaceExisting = replaceExisting;
        this.skipExisting = skipExisting;
        this.dryRun = dryRun;
    }

    /**
     * Copy constructor.
     */
    public ExportOptions(ExportOptions other) {
        int[] guard = SceneLoader.getGuard();

        // Assignments copy references, so the copy shares archiveOptions, color, the paths, the
        // entriesByName map, outputFile and archive with the source, and a change made through one
        // of those objects shows in both.
        replaceExisting = other.replaceExisting;
        archiveOptions = other.archiveOptions;
        color = other.color;
        compression = other.compression;

        sourcePath = other.sourcePath;
        targetPath = other.targetPath;
        entriesByName = other.entriesByName;
        includeHidden = other.includeHidden;
        followLinks = other.followLinks;
        outputFile = other.outputFile;
        archive = other.archive;
        limit = other.limit;
        dryRun = other.dryRun;

        skipExisting = other.skipExisting;
        verify = other.verify;
        embedded = other.embedded;
        standalone = other.standalone;



        if (guard == null) {
            Flags4.set(!Flags4.isClear());
        }
    }
}
