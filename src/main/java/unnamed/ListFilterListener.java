/*
 * Refilters a list as the user types: on every document change it copies each entry of the owner's
 * items model whose text contains the trimmed filter text, ignoring case, into a new model and
 * installs that model on the result list.
 */
package unnamed;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ListFilterListener implements DocumentListener
{
	final HistoryPanel2 owner;
	private final JTextField filterField;
	private final JList resultList;

	ListFilterListener(HistoryPanel2 owner, JTextField filterField
	                 , JList resultList)
	{
		this.owner = owner;

		this.filterField = filterField;
		this.resultList = resultList;
	} // <init>

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		applyFilter();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		applyFilter();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		applyFilter();
	}

	private void applyFilter()
	{
		// Only tested for null; the paths themselves are not read.
		String[] result = PathTool.getPaths();
		DefaultListModel<PropertyKey> filteredModel = new DefaultListModel<>();
		DefaultListModel<PropertyKey> model = owner.items;

		// without paths the first entry is taken before the size is checked
		for (int i=0; ((result == null) && (i == 0)) || (i<model.getSize()); i++)
		{
			PropertyKey l = model.getElementAt(i);

			// An empty or blank filter matches every entry, since every string contains the empty
			// string.
			if (l.toString().toLowerCase()
					.contains(filterField.getText().toLowerCase().trim()))
			{
				filteredModel.addElement(l);
			}
		}

		resultList.setModel(filteredModel);
	} // applyFilter
} // class ListFilterListener
