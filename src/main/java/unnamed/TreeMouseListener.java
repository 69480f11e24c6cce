/*
 * Drives the checkbox tree in the selection dialog, reacting only to mouse presses. Each press
 * first unchecks every row except the table's selected one. A left press in column 1 on a
 * TimelineBar flips its check and hands the membership change for the item to the dialog to run
 * later, while a group row there only shows a message. A right press opens a MenuContext for the
 * row's object. The bar that held the item when the dialog was built is kept so it can be detached
 * and reselected after a change.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.jdesktop.swingx.JXTreeTable;

class TreeMouseListener implements MouseListener {

  private final JXTreeTable treeTable;
  private final ItemGroup3 item;
  private final ChoiceSource project;
  /**
   * The bar that already held item when the tree was built, or null if none did.
   */
  private final TimelineBar group;
  private final SelectionDialog dialog;

  TreeMouseListener( JXTreeTable treeTable, ItemGroup3 item, ChoiceSource services, TimelineBar group, SelectionDialog treeFrame ) {
    this.treeTable = treeTable;
    this.item = item;
    this.project = services;
    this.group = group;
    this.dialog = treeFrame;
  }

  public void mouseReleased(MouseEvent mouseEvent) {
  }

  public void mousePressed( MouseEvent e ) {

    geometry.Point22 abstraction = new geometry.Point22( e.getX(), e.getY() );

    // Row and column come from the table's selection, not the click point; the click point only
    // places the popup menu.
    int selectedRow = treeTable.getSelectedRow();
    int col = treeTable.getSelectedColumn();

    for ( int i = 0; i < treeTable.getRowCount(); i++ ) {
      if ( i != selectedRow ) {
        ChooserEntry deselect = (ChooserEntry) treeTable.getPathForRow( i ).getLastPathComponent();
        deselect.setChecked( false );
      }
    }

    ChooserEntry proxy = (ChooserEntry) treeTable.getPathForRow( selectedRow ).getLastPathComponent();
    TaskBase gateway = (TaskBase) proxy.getUserObject();
    if ( gateway == null )
      return;

    switch ( e.getButton() ) {
    case MouseEvent.BUTTON1:
      final ArrayList<Object> removals = new ArrayList<>();

      if ( col == 1 ) {
        if ( gateway instanceof TimelineBar ) {
          // The old value is read before toggling and captured by the runnable: false means the
          // press checks the bar, so the range is added and the bar attached.
          Boolean isSelected = (Boolean) treeTable.getValueAt( selectedRow, col  );
          TimelineBar item0 = (TimelineBar) gateway;

          proxy.setChecked( !isSelected );

          Runnable runnable = () -> {

            boolean ok = BaseNode.currentTag() != null;

            if ( !isSelected ) {
              item.addRange( (DateRange) item0 );
              item0.attach( item );

              // When BaseNode.currentTag() is non-null, the attach just made is undone at once, so
              // the item ends detached.
              if ( ok ) {
                item.clearRange();
                item0.detach( item );
              }
            } else {
              item.clearRange();
              item0.detach( item );
            }

            project.refreshItem( item );
            // The earlier bar is detached and selected before the clicked bar, so the clicked bar
            // is selected last.
            if ( group != null ) {
              group.detach( item );
              project.select( group );
            }
            project.select( item0 );
          };
          dialog.runLater( runnable );
          return;
        }

        if ( gateway instanceof ObjectGroup2 ) {
          new JOptionPane();
          JOptionPane.showMessageDialog( dialog, strings[0], strings[1], JOptionPane.INFORMATION_MESSAGE );
          return;
        }
        return;
      }
      break;

    // Any column opens the menu, using the row's user object.
    case MouseEvent.BUTTON3:
      final MenuContext menu = new MenuContext( e.getComponent(), gateway, (int) abstraction.x, (int) abstraction.y );
      menu.show();
      break;
    }
  }

  private static final String[] strings;

  static {
    String[] decoded = new String[2];
    decodeChunks( "", '/', 27, decoded, 0 );
    strings = decoded;
  }

  // The blob holds XOR-masked chunks; every chunk after the first is preceded by its length as a char.
  private static int decodeChunks( String blob, int firstLength, int key, String[] out, int count ) {
    int[] mask = { 29, 59, 1, 101, 40, 93, 50 };
    int length = firstLength;
    int pos = 0;
    while ( true ) {
        if (blob.isEmpty()) return count; // the table is empty: the strings stay unset
      char[] chars = blob.substring( pos, pos + length ).toCharArray();
      int j = 0;
      do {
        chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
        j++;
      } while ( j < chars.length );
      out[count++] = new String( chars ).intern();

      pos += length;
      // Returns the next free index so a later call can keep filling the same array.
      if ( pos >= blob.length() )
        return count;
      length = blob.charAt( pos );
      pos++;
    }
  }


  public void mouseEntered(MouseEvent mouseEvent) {
  }

  public void mouseExited( MouseEvent mouseEvent ) {
  }

  public void mouseClicked( MouseEvent mouseEvent ) {
  }
}
