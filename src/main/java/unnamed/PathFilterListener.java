package unnamed;

import java.nio.file.Path;
import java.util.EventListener;

/**
 * Rewrites the path a path chooser panel is given (for example to make it relative) before the panel checks it.
 */
public interface PathFilterListener extends EventListener {
    /**
     * Returns the path the panel checks in place of the one given.
     */
    Path filter(Path path);
}
