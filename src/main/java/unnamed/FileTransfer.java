/*
 * Value record holding a source path, a target path and a replace flag.
 */
package unnamed;

import java.nio.file.Path;

public record FileTransfer(Path source, Path target, boolean shouldReplace) {}
