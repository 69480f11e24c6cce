/*
 * On a popup-trigger release, wraps the event in a ParentNode unless it already is one, adds the
 * owner to its children and re-dispatches it to the owner component's parent. Only the listener
 * that did the wrapping submits the collected children, and only when ControlFlags reports no
 * state.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupReleaseListener extends MouseAdapter {
	
	PopupReleaseListener(ComponentBinding owner) {
		this.owner = owner;
	}
	final  ComponentBinding owner;
	
	@Override
	public void mouseReleased(MouseEvent e) {
		final int[] flags = ControlFlags.state();
		if (!e.isPopupTrigger()) {
			return;
		}
		ParentNode p;
		boolean commit = !(e instanceof ParentNode);
		if (commit) {
			// The original event is consumed so it goes no further; from here on only the wrapped
			// copy travels up the hierarchy.
			e.consume();
			e = new ParentNode(e);
			if (flags != null) {
				commit = false;
			}
		}
		p = (ParentNode)e;
		p.children.add(owner);
		owner.getComponent().getParent().dispatchEvent(p);
		if (commit) {
			owner.submitChildren(p);
		}
	}
}
