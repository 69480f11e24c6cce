package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

// The point-cloud sources an index is built from, read back from the index folder: the entries and their point total.
public class Layout
{
    public final List<Entry> entries;
    public final Path root;
    public final long pointCount;

    public Layout(final List<Entry> entries, final Path path)
    {
        // A null list becomes an empty one, so entries is never null.
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.root = path;
        long count = 0;
        // Negative point counts add nothing; counts 100, -1 and 50 give 150.
        for(Entry entry : this.entries)
            count += Math.max(0, entry.getPointCount());
        this.pointCount = count;
    }
}
