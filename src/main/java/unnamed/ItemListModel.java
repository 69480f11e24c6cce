/*
 * Exposes the owner panel's current value list to a Swing list, fetching it again on every size or
 * element query.
 */
package unnamed;

import javax.swing.AbstractListModel;

class ItemListModel extends AbstractListModel {

	final ArrayPropertyPanel owner;

	ItemListModel(ArrayPropertyPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public int getSize() {
		return owner.fetchValue().size();
	}
	
	@Override
	public Object getElementAt(int index) {
		return owner.fetchValue().get(index);
	}


}
