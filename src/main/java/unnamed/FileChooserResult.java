package unnamed;

import java.io.File;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

/**
 * What a file dialog gave back: the chosen files (none when it was cancelled) and the filter the user had chosen.
 */
public record FileChooserResult(List<File> files, ExtensionFilter filter) {

    public FileChooserResult {
        // A null list becomes an empty one and any list is kept as an unmodifiable copy, so
        // callers can test isEmpty without a null check.
        files = files == null ? List.of() : List.copyOf(files);
    }

    public FileSelection toSelection() {
        return new FileSelection(files, filter);
    }
}
