/*
 * Each mouse press adds a new history entry to the end of the list. The entry's title is the
 * shared prefix plus the current time, and it copies the selected entry's content, or holds null
 * content when nothing is selected.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.DefaultListModel;

class HistoryAddListener extends MouseAdapter {
	HistoryAddListener(HistoryPanel2 owner) {
		this.owner = owner;
	}
	final  HistoryPanel2 owner;
	
	@Override
	public void mousePressed(MouseEvent e) {
		HistoryEntry copy = owner.list.getSelectedValue();
		Date d = new Date();
		HistoryEntry entry =
			new HistoryEntry(HistoryPanel2.titlePrefix + " " + owner.dateFormat.format(d),
				d, copy != null ? copy.getContent() : null);
		((DefaultListModel)owner.list.getModel()).addElement(entry);
	}
}
