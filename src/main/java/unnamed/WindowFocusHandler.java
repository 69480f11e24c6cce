/*
 * Keeps the owner frame's interactive flag in step with window focus: set true when focus is
 * gained and false when it is lost.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler implements WindowFocusListener
{
	final MainFrame owner;

	WindowFocusHandler(MainFrame aowner)
	{
		this.owner 			= aowner;
	}

	
	@Override
	public void windowGainedFocus(WindowEvent e)
	{

		owner.interactive 		= true;
	}

	
	@Override
	public void windowLostFocus(WindowEvent e)
	{
		owner.interactive = false;

	}

}
