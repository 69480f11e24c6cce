package unnamed;

import java.io.IOException;
import java.util.function.Predicate;

// Something that holds pending data blocks to load (a node of the index being built): it is opened for loading,
// tells how many blocks wait and when it was last updated, loads them, and walks its subtree.
public interface StreamOwner
{
    /**
     * The hold lasts until the returned handle is closed, so use try-with-resources to release it
     * when loading fails too.
     */
    StreamHandle openHandle() throws StreamException;

    int pendingCount();

    double lastUpdateTime();

    // loads the pending blocks and returns the bytes loaded
    int load() throws IOException;

    // visits the owner and its descendants in the given order while the visitor returns true
    void traverse(Strategy strategy, Predicate<Object> visitor);
}
