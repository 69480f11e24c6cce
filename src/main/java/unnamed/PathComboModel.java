/*
 * Backs a combo box with a list of paths given at construction; the selection is stored separately
 * and need not be one of the paths.
 */
package unnamed;

import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class PathComboModel extends AbstractListModel<Path> implements ComboBoxModel<Path> {
	private static final long serialVersionUID = 6259835032737490460L;
	private Object selectedItem;
	private List<Path> paths;

	/**
	 * The same list object is kept, so later changes to it show in getSize and getElementAt, but
	 * this model fires no list events for them.
	 */
	public PathComboModel(ImageDialog owner, List paths) {
		this.paths = paths;
	}
	
	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	@Override
	public void setSelectedItem(Object anItem) {
		selectedItem = anItem;
	}

	@Override
	public int getSize() {
		return paths.size();
	}
		
	@Override
	public Path getElementAt(int index) {
		return paths.get(index);
	}
}
