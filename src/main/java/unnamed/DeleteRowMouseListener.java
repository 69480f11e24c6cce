/*
 * Deletes an entry on a mouse press: it reads the id shown in column 0 of the selected table row,
 * finds the matching Child in the account, and after a yes/no prompt removes both the table row
 * and that Child from the account's constraints. Right presses always enter this path; left
 * presses enter it only when the shared strings are null.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;

import geom.Point3;

class DeleteRowMouseListener implements MouseListener {

    final EntryManagerFrame owner;

    DeleteRowMouseListener(EntryManagerFrame _owner) {
        owner = _owner;
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) { }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        String[] values = EntryManagerFrame.getSharedStrings();
        new Point3(mouseEvent.getX(), mouseEvent.getY());                 
        // Button 1 breaks out when shared strings exist and otherwise falls into the button 3
        // case; any other button does nothing.
        switch (mouseEvent.getButton()) {
            case MouseEvent.BUTTON1: {
                if (values != null) {
                    break;
                }
            }
            // falls through
            case MouseEvent.BUTTON3: {
                int rowIndex = owner.table.getSelectedRow();
                int columnIndex = owner.table.getSelectedColumn();
                // Only a selection in column 0, which holds the entry id, is handled; other
                // columns leave the table untouched.
                switch (columnIndex) {
                    case (0): {

                        int lookupIndex = -1;
                        String etchedValue = (String) owner.tableModel.getValueAt(rowIndex, columnIndex);

                        // Find the entry whose ID is shown in the row
                        Child etchedEntry = owner.account.findChild(etchedValue);
                        // An id with no Child in the account ends the press without a prompt.
                        if (etchedEntry == null) {
                            break;
                        }

                        // Show a confirmation prompt
                        String messageText = DeleteRowMouseListener.messages[1];
                        String headerText = DeleteRowMouseListener.messages[0];

                        // messages[0] is the dialog title and messages[1] its text; any answer but
                        // yes, including closing the dialog, keeps the entry.
                        int result = JOptionPane.showConfirmDialog(owner, messageText, headerText, JOptionPane.YES_NO_OPTION);

                        if (result == JOptionPane.YES_OPTION) {
                            // Remove the row from the table view
                            owner.tableModel.removeRow(rowIndex);
                            // Remove the Child from the account
                            owner.account.getConstraints().remove(etchedEntry);
                        }
                    }
                }
            } break;
        }
    }
    

    @Override
    public void mouseExited(MouseEvent mouseEvent) {  }

    @Override
    public void mouseEntered(MouseEvent mouseEvent) {  }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) { }
    
    // ---- Class Constants
    private static final String[] messages;
    
    static {
        // One packed block of length-prefixed segments
        String[] tempArray = new String[2];
        int count = 0;
        String scrambled = "";
        int endValue = scrambled.length();
        // The first segment is 27 chars long, and each later one is preceded by a single length
        // char; every char is XORed with 72 combined with a base cycling through seven values.
        int segmentLength = 27;
        int indexB = -1;

        while (!scrambled.isEmpty()) { // the table is empty: the strings stay unset
            indexB++;
            char[] charz = scrambled.substring(indexB, indexB + segmentLength).toCharArray();
            int i = 0;
            do {
                int base;
                switch (i % 7) {
                    case 0: base = 106; break;
                    case 1: base = 22; break;
                    case 2: base = 25; break;
                    case 3: base = 70; break;
                    case 4: base = 46; break;
                    case 5: base = 36; break;
                    default: base = 121;
                }
                charz[i] = (char) (charz[i] ^ (72 ^ base));
                i++;
            } while (i < charz.length);
            tempArray[count++] = new String(charz).intern();

            indexB += segmentLength;
            if (indexB >= endValue) {
                break;
            }
            segmentLength = scrambled.charAt(indexB);
        }
        messages = tempArray;
    }
}
