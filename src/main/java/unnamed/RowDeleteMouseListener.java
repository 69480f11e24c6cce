/*
 * Deletes an entry from the item picker when its name cell is pressed and the user confirms. A
 * left press does nothing while EntryManagerFrame.getSharedStrings returns non-null. A right press
 * always goes on, and other buttons are ignored. Neither press changes the table selection, so the
 * action applies to whichever cell was selected before. The dialog texts come from a static string
 * table built when the class loads.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;

import geometry.Point22;

class RowDeleteMouseListener implements MouseListener {
    final ItemPickerFrame frame;

    RowDeleteMouseListener(ItemPickerFrame frame) {
        this.frame = frame;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        String[] array = EntryManagerFrame.getSharedStrings();

        int eventX = e.getX();
        int eventY = e.getY();
        Point22 point = new Point22(eventX, eventY);

        int count = 0;
        count++;

        int b = e.getButton();
        switch (b) {
            case MouseEvent.BUTTON1:
                if (array != null) {
                    return;
                }
                break;
            case MouseEvent.BUTTON3:
                break;
            default:
                return;
        }
        // The selected view row is used directly as the model row index in the lines below.
        int row = frame.table.getSelectedRow();
        int column = frame.table.getSelectedColumn();

        if (column == 0) {
            Object valueAt = frame.tableModel.getValueAt(row, column);
            String s = (String) valueAt;
            SceneNode4 j = frame.group.findNode(s);
            String message = strings[1];
            String title = strings[0];
            int i = JOptionPane.showConfirmDialog(frame, message, title, JOptionPane.YES_NO_OPTION);
            // Only a YES answer deletes. NO or closing the dialog leaves both the table row and
            // the items list unchanged. The row is removed first, then the node found by the
            // cell's name is removed from frame.items.
            if (i == JOptionPane.YES_OPTION) {
                frame.tableModel.removeRow(row);
                frame.items.remove(j);
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    private static final String[] strings;

    static {
        // Two slots: index 1 is read as the confirmation message and index 0 as its title.
        String[] values = new String[2];
        int index = 0;
        String data = "";
        int dataLen = data.length();
        // Length of the first slice. Each later slice's length is the char that follows the
        // previous slice, which the position++ at the top of the loop then skips.
        char keyOffset = '\u0017';
        int position = -1;
        while (true) {
            if (data.isEmpty()) { // the table is empty: the strings stay unset
                strings = values;
                break;
            }
            position++;
            char[] chars = data.substring(position, position + keyOffset).toCharArray();

            // XOR each char with the seed and a mask chosen by its position
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 59;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 107;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (106 ^ mask));
                n++;
            } while (n < chars.length);

            // Slices fill values in order, so the nth slice read becomes strings[n-1].
            values[index++] = new String(chars).intern();

            position = position + keyOffset;
            // Once position reaches the end of data, the filled array is stored and decoding
            // stops.
            if (position >= dataLen) {
                strings = values;
                break;
            }
            keyOffset = data.charAt(position);
        }
    }
}
