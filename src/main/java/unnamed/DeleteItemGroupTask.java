/*
 * Deletes an item group in the background: it publishes once, has the controller delete the group
 * using this task's reporter, then dispatches AFTER_DELETE_ITEM_GROUP with the returned settings.
 */
package unnamed;

class DeleteItemGroupTask extends ProgressWorker {
  boolean finished = false;

  final AppContext3 controller;

  private final Settings3 params;

  DeleteItemGroupTask(AppContext3 controller, Settings3 params) {
    this.controller = controller;
    this.params = params;
  }

  @Override
  public Integer doInBackground() {
    super.doInBackground();

    finished = true;
    publish();

    Settings3 result = controller.deleteGroup(params, getReporter());

    controller.dispatch(ActionType.AFTER_DELETE_ITEM_GROUP, result);
    return 1;
  }
}
