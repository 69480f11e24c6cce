package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class FileSpec {
    public Path path;
    public boolean recursive;
    public boolean overwrite;
    public List<String> entries = new ArrayList<>();
    public List<String> names = new ArrayList<>();
    public List<String> messageFilters = new ArrayList<>();
}
