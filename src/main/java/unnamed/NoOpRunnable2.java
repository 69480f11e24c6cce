/*
 * Runnable whose run method does nothing, for places that require a callback.
 */
package unnamed;

class NoOpRunnable2 implements Runnable {
    @Override
    public void run() { }
}
