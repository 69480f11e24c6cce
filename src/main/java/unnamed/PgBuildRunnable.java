/*
 * Runnable that calls the static PgPanel.build when executed.
 */
package unnamed;

class PgBuildRunnable implements Runnable {
  @Override
  public void run() {
    PgPanel.build();
  }
}
