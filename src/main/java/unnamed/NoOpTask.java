/*
 * A Runnable whose run method returns at once without doing anything.
 */
package unnamed;

class NoOpTask implements Runnable {

    @Override
    public void run() {

    }
}
