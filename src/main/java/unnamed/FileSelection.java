/*
 * Holds a list of chosen files with the optional extension filter they were chosen under, and
 * reports whether a usable first file exists.
 */
package unnamed;

import annotations.Nullable;

import java.io.File;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

public class FileSelection
{
    private final List<File> files;
    @Nullable
    private final ExtensionFilter filter;

    public FileSelection(List<File> files, ExtensionFilter filter)
    {
        this.files = files;
        this.filter = filter;
    }

    public List<File> getFiles()
    {
        return files;
    }

    @Nullable
    public File getFirstFile()
    {
        // Yields null instead of failing when the list is empty or starts with null.
        return hasFiles() ? files.get(0) : null;
    }

    public ExtensionFilter getFilter()
    {
        return filter;
    }

    public boolean hasFiles()
    {
        // A list whose first element is null counts as having no files.
        return !CollectionUtil.isEmpty(getFiles()) && getFiles().get(0) != null;
    }
}
