/*
 * Recenters on the session's current node: its center property becomes the panel's start point,
 * the node's view moves there, any callback receives target and start point, and the panel
 * refreshes.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import geom.DoublePoint3;
import org.jogamp.vecmath.Tuple3f;

class CenterViewAction extends AbstractAction {
	final PointToolPanel view;
	
	CenterViewAction(PointToolPanel panel, final String name) {
		super(name);
		view = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Node7 h = Session.getCurrentNode();
		view.startPoint = new DoublePoint3( 
						(Tuple3f)h.getProperty(GeometryProperty.CENTER));
		
		h.getView().moveTo(view.startPoint, false);
		if(view.callback != null) {
			view.callback.update(view.target);
			view.callback.update(view.startPoint);
		}
		view.refresh();
	}
}
