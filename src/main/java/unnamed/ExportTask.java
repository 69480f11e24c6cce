/*
 * Runs the exporter's locator export with no candidate in the background, publishing 0 before it
 * and 100 after, with Math.min capping the second value.
 */
package unnamed;

class ExportTask extends ProgressWorker {
  final AppContext3 controller;

  private final PovPanel exporter;

  ExportTask(AppContext3 controller, ProgressPanel reporter, PovPanel exporter) {
    super(reporter);

    this.controller = controller;
    this.exporter = exporter;
  }

  @Override
  public Integer doInBackground() {
    super.doInBackground();

    int progress = 0;
    publish(progress);

    exporter.exportLocator((Candidate) null);
    progress = Math.min(100, progress + 100);
    publish(progress);

    return null;
  }
}
