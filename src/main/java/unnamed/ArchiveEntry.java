package unnamed;

import java.io.File;

/**
 * An archive file (E57) that a reader opened in this run, and whether its binary section is read too; see
 * {@link ArchiveReader#getEntries()}.
 */
public record ArchiveEntry(File file, boolean expectBinary) {
}
