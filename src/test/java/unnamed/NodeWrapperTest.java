/*
 * Checks that a NodeWrapper built with no target, given rename options at level 1 and a campaign,
 * offers exactly two menu entries.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NodeWrapperTest {

    @Test
    void aRowWithoutATargetShowsOnlyItsOwnMenuEntries() {
        new DefaultContext();
        RenameOptions options = new RenameOptions(Map.of("level", 1), new Campaign("site", Path.of("site"), false));
        NodeWrapper row = new NodeWrapper(null, options);
        // The menu context gets no first argument and the row itself.
        assertEquals(2, row.getMenuItems(new MenuContext(null, row)).size());
    }
}
