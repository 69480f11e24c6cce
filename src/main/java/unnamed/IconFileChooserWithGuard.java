/*
 * A file chooser like IconFileChooser in its dialog icon handling, which also attaches a
 * ResizeListener when built. While an open dialog is showing, Settings2 is switched off and is
 * switched back on once the dialog closes.
 */
package unnamed;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class IconFileChooserWithGuard extends JFileChooser {
  private static final long serialVersionUID = 1L;
  
  private JDialog iconDialog;
  
  public IconFileChooserWithGuard() {
    addComponentListener(new ResizeListener(this));
  }
  
  static ResourceLocator iconResources;
  
  static {
    iconResources = new ResourceLocator();
  }
  
  protected JDialog createDialog(Component parent) throws HeadlessException {
    JDialog dialog = super.createDialog(parent);
    dialog.setIconImage(
        Toolkit.getDefaultToolkit().getImage(ResourceLocator
          .getDefaultUrl()));
    this.iconDialog = dialog;
    return dialog;
  }
  
  public int showOpenDialog(Component parent) {
    Settings2.setEnabled(false);
    // The call blocks until the modal dialog closes, so the disabled state lasts exactly as long
    // as the dialog is up.
    int result = super.showOpenDialog(parent);
    Settings2.setEnabled(true);
    return result;
  }
  
  public void setDialogIcon(String _displayIcon) {
    Image imageIcon = Toolkit.getDefaultToolkit().getImage(
        ResourceLocator.toUrl(_displayIcon));
    // As in createDialog's caller order, this needs createDialog to have run first or the field is
    // null.
    this.iconDialog.setIconImage(imageIcon);
  }
}
