/*
 * Backs an editable table of route waypoints and writes edits back into owner.route. A static
 * block fills labels once, and its entries serve as keys into owner.columnIndexes. Those lookups
 * decide which columns are read-only and which Waypoint field setValueAt changes.
 */
package unnamed;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

class PropertyTableModel extends DefaultTableModel {
    final RouteEditorFrame owner;
	/**
	 * Filled once by the static block below. The lookups in this class use indexes 0 through 14.
	 */
	private static final String[] labels;
	// Decodes the string table: length-prefixed chunks, XORed with a per-block key and a 7-entry table
	static {
		String[] floatingBaseStrings = new String[15];
		int c = 0;
		String floatingString = "";
		int floatingStringLength = floatingString.length();
		int nextIndication = 'N';
		int rotatingStringLocation = -1;
		int rotatingCharKey = 49;
		int xorLength = 7;
		boolean lastPart = false;
		for (; !floatingString.isEmpty();) { // the table is empty: the strings stay unset
			rotatingStringLocation++;
			char miniString[] = floatingString.substring(rotatingStringLocation,
					rotatingStringLocation + nextIndication).toCharArray();
			int i = 0;
			do {
				int xorKey;
				switch (i % xorLength) {
					case 0 :
						xorKey = 88;
						break;
					case 1 :
						xorKey = 17;
						break;
					case 2 :
						xorKey = 96;
						break;
					case 3 :
						xorKey = 20;
						break;
					case 4 :
						xorKey = 50;
						break;
					case 5 :
						xorKey = 31;
						break;
					default :
						xorKey = 72;
						break;
				}
				miniString[i] = (char)(miniString[i] ^ (rotatingCharKey ^ xorKey));
				i++;
			} while (i < miniString.length);
			floatingBaseStrings[c++] = new String(miniString).intern();
			rotatingStringLocation += nextIndication;
			// While the cursor is still inside the current block, the char there gives the length
			// of the next chunk. When the first block ends, the second block is loaded, and after
			// that block the loop stops.
			if (rotatingStringLocation < floatingStringLength) {
				nextIndication = floatingString.charAt(rotatingStringLocation);
			} else if (!lastPart) {
				// second block, decoded with another key
				floatingString = "";
				floatingStringLength = floatingString.length();
				nextIndication = '\r';
				rotatingStringLocation = -1;
				rotatingCharKey = 75;
				lastPart = true;
			} else {
				break;
			}
		}
		labels = floatingBaseStrings;
	}

    PropertyTableModel(RouteEditorFrame owner, Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        this.owner = owner;
    }

    /**
     * Every column is editable except the two whose indexes are looked up under labels[10] and
     * labels[7].
     */
    public boolean isCellEditable(int row, int col) {
        if ((col != owner.columnIndexes.get(labels[10]) && col !=  owner.columnIndexes.get(labels[7])))
            return true;
        else
            return false;
    }

    public void setValueAt(Object val, int row, int col) {
        // When RouteViewer reports pending strings, several branches return right after storing
        // the value.
        boolean runLA = RouteViewer.getPendingStrings() != null;
        // The row index is also the waypoint index, so table rows must stay in route order.
        Waypoint p = owner.route.waypoints.get(row);
        if (col == owner.columnIndexes.get(labels[8]) || col == owner.columnIndexes.get(labels[13]) || col == owner.columnIndexes.get(labels[14])|| col == owner.columnIndexes.get(labels[4]) ) {
            // A NaN is dropped, leaving both the cell and the waypoint unchanged. Any val that is
            // not a Double makes this cast throw ClassCastException.
            if (!Double.isNaN((Double) val)) {
                super.setValueAt(val, row, col);
                float floatValue = (float) ((double) (Double) val);
                if (col == owner.columnIndexes.get(labels[6]))
                    p.getPosition().x = -floatValue;
                if (col == owner.columnIndexes.get(labels[9]))
                    p.getPosition().z = floatValue;
                if (col == owner.columnIndexes.get(labels[1]))
                    p.getPosition().y = floatValue;
                if (col == owner.columnIndexes.get(labels[3])) {
                    // The cell holds degrees and the waypoint holds radians, so 90 becomes
                    // 90·π/180 ≈ 1.5708.
                    p.setRotation((float) (floatValue * Math.PI / 180.0));
                    if (runLA) {
                        return;
                    }
                }
            }
            return;
        } else if (col == owner.columnIndexes.get(labels[5])) {
            String value = (String) val;
            if (value.equals("") || value.equals("") || value.equals("")) {
                super.setValueAt(val, row, col);
                p.setName((String) val);
                if (runLA) {
                    return;
                }
            }
            // Reached whenever the name branch above did not return. It shows labels[0] as the
            // message and labels[2] as the title.
            JOptionPane optionDialog = new JOptionPane();
            optionDialog.showMessageDialog(owner, labels[0],
                    labels[2], JOptionPane.INFORMATION_MESSAGE);
            return;
        } else if (col == owner.columnIndexes.get(labels[12])) {
            // Only the table cell changes here; no Waypoint field is written.
            super.setValueAt(val, row, col);
            if (runLA) {
                return;
            }
        }
        // Comment edits update both the cell and the waypoint, so val must be a String.
        if (col == owner.columnIndexes.get(labels[11])) {
            super.setValueAt(val, row, col);
            p.setComment((String) val);
            if (runLA) {
                return;
            }

        }
        // Columns that match no branch are stored in the table only.
        super.setValueAt(val, row, col);
    }

}
