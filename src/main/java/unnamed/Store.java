package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * The index of a project's items: a text file with one line per item (kind, path, label, format), headed by the
 * key of the program that wrote it. A store stands for one campaign's index: selected in the project tree, the
 * session shows it as its page and selects it in the campaign's content.
 */
public final class Store implements EvalContext {
    private static final String SEPARATOR = "\t";

    private final Campaign campaign;

    private Store(Campaign campaign) {
        this.campaign = campaign;
    }

    /** The campaign whose items the store indexes. */
    public Campaign getCampaign() {
        return campaign;
    }

    /** A new item for a file of the project. */
    public static Item4 createItem(Path file, ItemKind kind, Campaign campaign) {
        Item4 item = new Item4(file, kind, campaign);
        // The label is the file name without its directories. A null path, or one without a name
        // such as a root, gives "".
        item.label = file == null || file.getFileName() == null ? "" : file.getFileName().toString();
        return item;
    }

    /**
     * Writes the index of the items.
     * @return false when it cannot be written
     */
    public static boolean write(List<Item4> items, File target, String key) {
        try {
            // Made absolute so that a bare relative name still yields a parent directory to
            // create.
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) {
                // Missing directories are made first; otherwise opening a file in a new folder
                // fails.
                Files.createDirectories(parent.toPath());
            }
            // UTF-8. An existing index is truncated and rewritten, and the writer is closed even
            // when writing fails.
            try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(target.toPath(), StandardCharsets.UTF_8))) {
                // The header is "# " plus the key; a null key leaves just "# ".
                out.println("# " + (key == null ? "" : key));
                for (Item4 item : items) {
                    // Tab-separated fields in the order kind, source, name, format; a null format
                    // is written empty.
                    out.println(item.getKind() + SEPARATOR + item.getSource() + SEPARATOR + item.getName()
                            + SEPARATOR + (item.format == null ? "" : item.format));
                }
            }
            return true;
        } catch (IOException e) {
            // Logged rather than thrown: the caller only learns of the failure through the false
            // result.
            Log.logger.error("cannot write the project index " + target + ": " + e.getMessage());
            return false;
        }
    }
}
