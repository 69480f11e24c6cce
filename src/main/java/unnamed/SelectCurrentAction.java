/*
 * Resets the owner tool, then starts it in the session with the selected node, or with null if the
 * tool cannot accept that node.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectCurrentAction extends AbstractAction {
	final ToolbarAction owner;

	SelectCurrentAction(ToolbarAction owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.resetState();
		Session s = Session.getInstance();
		Node7 n = s.getSelectedNode();
		if(!owner.canAccept(n))
			n = null;
		s.startAction(owner, n, null);
	}

}
