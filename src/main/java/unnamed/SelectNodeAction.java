/*
 * Reads the owner's global item before resetting the owner, then starts the tool with that item,
 * or with null when the tool does not accept it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectNodeAction extends AbstractAction {
	final ToolbarAction owner;

	SelectNodeAction(ToolbarAction owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Entity item = owner.getGlobalItem();
		owner.resetState();
		if(!owner.canAccept(item))
			item = null;
		Session.getInstance().startAction(owner, item);
	}

}
