/*
 * Value record pairing a ZipEntry with a Path; equality compares both components.
 */
package unnamed;

import java.nio.file.Path;
import java.util.zip.ZipEntry;

public record ZipEntryPath(ZipEntry entry, Path path) {
}
