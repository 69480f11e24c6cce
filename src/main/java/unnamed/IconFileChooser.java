/*
 * A file chooser whose dialog shows the default application icon and whose own UI is built from
 * the system look and feel, while the global look and feel is put back afterwards. createDialog
 * keeps the dialog it builds so setDialogIcon can swap that icon later.
 */
package unnamed;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class IconFileChooser extends JFileChooser {
  private static final long serialVersionUID = 1L;
  
  private JDialog iconDialog;
  
  static ResourceLocator iconResources;
  
  private static final String backgroundKey;
  
  protected JDialog createDialog(Component parent) throws HeadlessException {
    JDialog dialog = super.createDialog(parent);
    dialog.setIconImage(
        Toolkit.getDefaultToolkit().getImage(ResourceLocator
          .getDefaultUrl()));
    // setDialogIcon dereferences this field, so it must only be called after createDialog has run;
    // before that the field is null.
    this.iconDialog = dialog;
    return dialog;
  }
  
  public void setDialogIcon(String _displayIcon) {
    Image imageIcon = Toolkit.getDefaultToolkit().getImage(
        ResourceLocator.toUrl(_displayIcon));
    this.iconDialog.setIconImage(imageIcon);
  }
  
  public void updateUI() {
    LookAndFeel laf = UIManager.getLookAndFeel();
    try {
      UIManager.setLookAndFeel(
          UIManager.getSystemLookAndFeelClassName()); 
    } catch (Throwable e) {
      // A null here makes updateUI skip both the background step and the restore, so the base UI
      // is built from whatever look and feel is current.
      laf = null;
    } 
    super.updateUI();
    if (laf != null) {
      // The color is looked up while the system look and feel is still installed, so it comes from
      // that look's defaults.
      setBackground(UIManager.getColor(backgroundKey));
      setOpaque(true);
      try {
        // Restoring keeps other components created later on the previous look and feel; a failure
        // is only logged.
        UIManager.setLookAndFeel(laf);
      } catch (UnsupportedLookAndFeelException e) {
        Log.logger.debug(Log.describe(e));
      } 
    } 
  }
  
  static {
    // decodes the background color key
    char[] chars = "".toCharArray();
    int i = 0;
    while (i < chars.length) { // the table is empty: the strings stay unset
      int salt;
      switch (i % 7) {
        case 0:
          salt = 66;
          break;
        case 1:
          salt = 66;
          break;
        case 2:
          salt = 39;
          break;
        case 3:
          salt = 79;
          break;
        case 4:
          salt = 89;
          break;
        case 5:
          salt = 96;
          break;
        default:
          salt = 55;
          break;
      } 
      chars[i] = (char)(chars[i] ^ (92 ^ salt));
      i++;
    }
    backgroundKey = new String(chars).intern();
    iconResources = new ResourceLocator();
  }
}
