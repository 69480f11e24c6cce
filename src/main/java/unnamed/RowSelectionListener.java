/*
 * Updates the owning PgPanel's label whenever the selected row in its table changes, showing the
 * selected view row and its model row through a format string decoded once at class load. Clearing
 * the selection blanks the label.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener implements ListSelectionListener {
  final PgPanel owner;
  RowSelectionListener(PgPanel owner) {
    this.owner = owner;
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    int[] flags = Flags.snapshot();
    // getSelectedRow gives a view index, or -1 when nothing is selected.
    int selectedRow = owner.table.getSelectedRow();
    if (selectedRow < 0) {
      owner.label.setText("");
      if (flags != null) {
        return;
      }
    }

    // Sorting or filtering can make view order differ from model order, so the view index is
    // mapped back to the model index.
    int shownRow = owner.table.convertRowIndexToModel(selectedRow);
    owner.label.setText(String.format(ROW_FORMAT, selectedRow, shownRow));
  }
  private static final String ROW_FORMAT;

  // the text is kept encoded and decoded when the class is loaded
  static {
    char[] chars = "".toCharArray();
    int k = 0;
    if (chars.length > 0) do {
      int mask;
      switch (k % 7) {
        case 0:
          mask = 60;
          break;
        case 1:
          mask = 16;
          break;
        case 2:
          mask = 105;
          break;
        case 3:
          mask = 31;
          break;
        case 4:
          mask = 95;
          break;
        case 5:
          mask = 58;
          break;
        default:
          mask = 91;
          break;
      }
      // Each char is XORed with 67 combined with a mask that repeats every seven positions.
      chars[k] = (char) (chars[k] ^ (67 ^ mask));
      k++;
    } while (k < chars.length);
    ROW_FORMAT = new String(chars).intern();
  }

}
