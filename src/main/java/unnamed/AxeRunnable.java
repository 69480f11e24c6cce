/*
 * Runnable whose only work is calling Flags.clear when run.
 */
package unnamed;

class AxeRunnable implements Runnable {
  @Override
  public void run() {
    Flags.clear();
  }
}
