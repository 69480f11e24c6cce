/*
 * Each time the settings dialog gains focus, this refreshes the host's model if a host is set,
 * then applies the dialog's initial locale; losing focus does nothing.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class DialogFocusListener
  implements WindowFocusListener
{
  final SettingsDialog frame;

  DialogFocusListener(SettingsDialog paramSettingsDialog)
  {
    this.frame = paramSettingsDialog;
  }

  @Override
  public void windowGainedFocus(WindowEvent paramWindowEvent)
  {
    if (this.frame.host != null)
    {
      this.frame.host.getModel().refresh();
    }

    // This runs whether or not a host is set.
    this.frame.applyInitialLocale();
  }

  @Override
  public void windowLostFocus(WindowEvent paramWindowEvent)
  {
  }
}
