/*
 * Refreshes the library tree from the first list, then from the second at the library's level, and
 * only afterwards runs the base class's work and returns its result.
 */
package unnamed;

import java.util.List;

class RefreshTask extends ProgressWorker {
  final Library library;

  private final List firstList;

  private final List secondList;

  RefreshTask(Library library, List firstList, List secondList) {
    this.library = library;

    this.firstList = firstList;

    this.secondList = secondList;
  }

  @Override
  public Integer doInBackground() {
    library.getTree().refresh(firstList);
    library.getTree().refresh(secondList, library.getLevel());

    return super.doInBackground();
  }
}
