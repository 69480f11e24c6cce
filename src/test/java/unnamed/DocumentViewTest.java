package unnamed;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** "Show node" asks the site-level view, through the context's event bus, to show the node with a request naming the view. */
class DocumentViewTest {

    @Test
    void showNodeFiresTheSiteLevelViewRequestForTheNode() {
        AppContext3 context = new DefaultContext();
        AtomicReference<Object> fired = new AtomicReference<>();
        // The handler records the request so its fields can be checked right after showNode
        // returns.
        context.onAction(ActionType.APPLY_NODE_IN_SITE_LEVEL_VIEW_PANEL, request -> {
            fired.set(request);
            return null;
        });
        DocumentView view = new DocumentView(null, context);
        ItemList2 node = new ItemList2();

        assertTrue(view.showNode(node, null, null, true));
        ExportRequest request = (ExportRequest) fired.get();
        // The request carries the node as its settings, the view as its source, and enabled set.
        assertSame(node, request.settings);
        assertSame(view, request.source);
        assertTrue(request.enabled);
    }
}
