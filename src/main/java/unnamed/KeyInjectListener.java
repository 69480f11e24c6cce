/*
 * When the mouse enters a component, sends that component a synthetic Ctrl+F1 key press, as if the
 * user had typed it. Anything thrown while building or dispatching the event is logged at debug
 * level.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class KeyInjectListener extends MouseAdapter {
	final  ProjectDialog owner;
	
	KeyInjectListener(ProjectDialog owner) {
		this.owner = owner;
		
	}
	@Override
	public void mouseEntered(MouseEvent e) {
		try {
			KeyEvent ke = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(),
				KeyEvent.CTRL_MASK, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED);
			e.getComponent().dispatchEvent(ke);
		} catch (Throwable mayNotCatch) {
			AppLog.volumetrics.debug(AppLog.stackTraceOf(mayNotCatch));
		}
	}
}
