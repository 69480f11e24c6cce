/*
 * Mirrors window focus onto a MainWindow2: its captureKeys flag is set while the window has focus
 * and cleared when focus leaves.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class FocusTracker3 implements WindowFocusListener
{
    final MainWindow2 owner;

    FocusTracker3(MainWindow2 owner)
    {
        this.owner = owner;
    }

    @Override
    public void windowGainedFocus(WindowEvent e)
    {
        owner.captureKeys = true;
    }

    @Override
    public void windowLostFocus(WindowEvent e)
    {
        owner.captureKeys = false;
    }
}
