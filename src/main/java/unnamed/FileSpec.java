package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class FileSpec {
    public Path path;
    /** Whether the source folder was read (the files' states are counted then), and whether existing files are kept. */
    public boolean loaded;
    public boolean keep;
    public boolean recursive;
    public boolean overwrite;
    public List<String> entries = new ArrayList<>();
    public List<String> names = new ArrayList<>();
    public List<String> messageFilters = new ArrayList<>();
    /** How the report of the shared files is written: strictly checked, in detail, and the log file it names. */
    public boolean strict;
    public boolean verbose;
    public Path logPath;
}
