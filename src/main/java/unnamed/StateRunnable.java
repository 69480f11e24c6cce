/*
 * A Runnable that calls flushPendingQueue on the Scene3DView given at construction each time it
 * runs.
 */
package unnamed;

class StateRunnable implements Runnable {
    final Scene3DView view;

    StateRunnable(Scene3DView tdview) {
        view = tdview;
    }

    @Override
    public void run() {
        view.flushPendingQueue();
    }
}
