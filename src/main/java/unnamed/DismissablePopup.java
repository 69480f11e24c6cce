package unnamed;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class DismissablePopup extends JPopupMenu
implements AWTEventListener {
	private static final long serialVersionUID = 1L;
	private final PopupTrigger invoker;
	final HistoryPanel2 owner;
	
	/**
	 * The Constructor
	 * @param animPanel the owning panel
	 * @param invoker2 the component that opened the popup
	 */
	public DismissablePopup(HistoryPanel2 animPanel, PopupTrigger invoker2) {
		super();
		this.owner = animPanel;
		this.invoker = invoker2;
	}
	
	@Override
	public void menuSelectionChanged(boolean a) { }
	
	@Override
	public void eventDispatched(AWTEvent event) {
		String[] s = PathTool.getPaths();
		if (event instanceof KeyEvent && isShowing()) {
			setVisible(false);
			if (s != null) return;
		}
		//mouse click
		if (event.getID() == MouseEvent.MOUSE_CLICKED && isShowing()) {
			//check if mouse clicked inside popup or invoker
			MouseEvent mouseEvent = (MouseEvent) event;
			Point pos = mouseEvent.getLocationOnScreen();
			Rectangle b = getBounds();
			b.setLocation(getLocationOnScreen());
			// handle if the invoker is still shown
			if (invoker.isShowing()) {
				Rectangle bInvoker = invoker.getBounds();
				bInvoker.setLocation(invoker.getLocationOnScreen());

				if (b.contains(pos) || bInvoker.contains(pos)) {
					return;
				} else {
					// hide
					setVisible(false);
					if (s != null) return;
				}
			}
			//anything else - hide
			if (! b.contains(pos)) setVisible(false);
		}
	}
	
};
