/*
 * Forwards each ON_GOING event it receives to the graph it was built with, so that graph's
 * listeners see the same progress.
 */
package unnamed;

import annotations.NotNull;

class StatusForwarder implements StatusListener2 {
    final Graph graph;

    StatusForwarder(Graph graph) {
        this.graph = graph;
    }

    @Override
    public void onStatusChanged(@NotNull ProgressEvent event) {
        // only progress updates are passed on
        switch (event.getState()) {
            case ON_GOING:
                graph.notifyListeners(event);
                break;
            default:
                break;
        }
    }
}
