package unnamed;

import java.nio.file.Path;

/**
 * Something stored as files in a folder of its own, under its name.
 */
public interface FileOwner {
    Path getDirectory();

    /**
     * The name the owner is stored under.
     */
    String getName();
}
