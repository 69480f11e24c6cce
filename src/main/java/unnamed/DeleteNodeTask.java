/*
 * Removes a node in the background while a dialog shows progress. The dialog is pushed onto the
 * controller for the whole run, and removeNode is given this task, so its progress reports pass
 * through accept into the dialog. On success a 99 percent report is made and AFTER_DELETE_NODE is
 * dispatched with the remover.
 */
package unnamed;

import annotations.Nullable;

class DeleteNodeTask extends ProgressWorker {
  final AppContext3 controller;

  private final ArrayUtil dialog;

  private final ItemList2 remover;

  private static final String message;

  // Decodes the progress message
  static {
    char[] chars = "".toCharArray();
    int pos = 0;
    while (pos < chars.length) { // the table is empty: the strings stay unset
      int mix;
      switch (pos % 7) {
        case 0:
          mix = 48;
          break;
        case 1:
          mix = 9;
          break;
        case 2:
          mix = 55;
          break;
        case 3:
          mix = 96;
          break;
        case 4:
          mix = 30;
          break;
        case 5:
          mix = 125;
          break;
        default:
          mix = 97;
          break;
      }
      chars[pos] = (char) (chars[pos] ^ (33 ^ mix));
      pos++;
    }
    message = new String(chars).intern();
  }

  DeleteNodeTask(AppContext3 controller, ArrayUtil dialog, ItemList2 remover) {
    this.controller = controller;
    this.dialog = dialog;
    this.remover = remover;
  }

  @Override
  public Integer doInBackground() {
    boolean success = false;

    try {
      controller.push(dialog);

      super.doInBackground();

      success = remover.removeNode(this);

      if (success) {
        accept(99f, message);
        controller.dispatch(ActionType.AFTER_DELETE_NODE, remover);
      }
    } catch (Exception e) {
      reportException(e);
      success = false;
    }

    dialog.setVisible(false);

    controller.pop(dialog);

    // 1 means the node was removed; -1 means removal failed or threw.
    return success ? 1 : -1;
  }

  @Override
  public void accept(@Nullable Float progress, @Nullable String message) {
    super.accept(progress, message);

    if (progress != null) {
      // Progress comes in percent and the dialog takes a fraction, so 50 becomes 0.5.
      dialog.setFraction(progress / 100.0F);
    }
    if (message != null) {
      dialog.setMessage(message);
    }
  }
}
