package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

// Where the points of an index build come from: text point files (PTS/PTX/XYZ), an E57 archive, several sources,
// or the locator files of a folder. Builds the source entries of a run and the bounds of their points.
public enum Mode
{
    UNDEFINED,
    PTS,
    E57,
    MULTI_SOURCE,
    LOCATORS;

    /**
     * Matching ignores case. An unknown name or null gives UNDEFINED.
     */
    public static Mode fromName(final String name)
    {
        for(Mode mode : values())
            if(mode.name().equalsIgnoreCase(name))
                return mode;
        return UNDEFINED;
    }

    // the source entries of a run: one per point file of the source path (a file or a folder of files)
    public List<Entry> buildSource(final IndexBuilder builder, final RunSettings config)
    {
        final List<Entry> entries = new ArrayList<>();
        // An UNDEFINED mode or no path yields an empty list.
        if(this == UNDEFINED || config.outputPath == null)
            return entries;
        final File source = config.outputPath.toFile();
        // For a folder only plain files are taken, not subfolders. listFiles returns null when the
        // folder can't be read.
        final File[] files = source.isDirectory() ? source.listFiles(File::isFile) : new File[]{source};
        if(files == null)
            return entries;
        // Sorting makes the entry order the same on every run, whatever order the file system
        // lists in.
        Arrays.sort(files);
        for(File file : files) {
            try {
                // PTS reads as PTS, and every other mode reads as XYZ. A file that fails to open
                // is logged and skipped, so the other files still make entries.
                entries.add(new LineSource(this == PTS ? OutputFormat.PTS : OutputFormat.XYZ, file));
            } catch(IOException e) {
                Log.logger.error(Log.stackTrace(e));
            }
        }
        return entries;
    }

    // the bounds of all points of the entries that pass the run's validity filter
    public BoundingBox2 resolve(final List<Entry> entries, final RunSettings config)
    {
        final BoundingBox2 bounds = new BoundingBox2();
        for(Entry entry : entries) {
            for(Iterator<PointState> it = entry.samples(0); it.hasNext(); ) {
                final PointState point = it.next();
                // With no validity filter every point counts.
                if(config.validityFilter == null || config.validityFilter.test(point))
                    bounds.extend(point.getPoint3f());
            }
        }
        return bounds;
    }

    public Path rootOf(final RunSettings config)
    {
        // A relative path has no root, so this gives null.
        return config.outputPath == null ? null : config.outputPath.getRoot();
    }
}
