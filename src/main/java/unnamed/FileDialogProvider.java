package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.stage.FileChooser.ExtensionFilter;

/**
 * Something that can show a file dialog of a given mode.
 */
public interface FileDialogProvider {

    FileChooserResult openChooser(ChooserMode mode, File root, String title, List<ExtensionFilter> filters,
                                  Message2 message);

    /**
     * Puts a filter that takes all the extensions of the others at the head of the list, when there are several,
     * so that the dialog first shows every file it could take.
     */
    static void applyFilters(List<ExtensionFilter> filters) {
        // With no list, or a single filter, there is nothing to combine, so the list is left as it
        // is.
        if (filters == null || filters.size() < 2) {
            return;
        }
        List<String> all = new ArrayList<>();
        for (ExtensionFilter filter : filters) {
            for (String ext : filter.getExtensions()) {
                // Extensions are lowercased and kept once, in first-seen order: "*.PNG" and
                // "*.png" give one entry.
                if (!all.contains(ext.toLowerCase(Locale.ROOT))) {
                    all.add(ext.toLowerCase(Locale.ROOT));
                }
            }
        }
        String description = String.join(", ", all);
        // A head with the same description counts as the combined filter, so a second call adds no
        // second one.
        if (!filters.get(0).getDescription().equals(description)) {
            filters.add(0, new ExtensionFilter(description, all));
        }
    }
}
