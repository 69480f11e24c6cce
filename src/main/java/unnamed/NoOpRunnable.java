/*
 * A Runnable whose run returns at once, for places that need a task but have no work.
 */
package unnamed;

class NoOpRunnable implements Runnable {

    @Override
    public void run() {
    }
}
