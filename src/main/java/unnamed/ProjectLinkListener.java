package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Opens the project's web page (the about box's project link) in the browser when the link is clicked. */
class ProjectLinkListener extends MouseAdapter {
  final AboutDialog dialog;
  private final String link;

  ProjectLinkListener(AboutDialog dialog, String link) {
    this.dialog = dialog;
    this.link = link;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    try {
      AppContext context = AppContext.current();
      // Without a context or profile the user part is empty; a profile with no user throws and is
      // caught below.
      String user = context == null || context.getProfile() == null ? "" : context.getProfile().getUser().getName();
      // the licence holds no mail address: the mail part stays empty
      AboutDialog.openBrowserUrl(link, user, "");
    } catch (Exception ex) {
      // Any failure to open the browser is only logged; the click then does nothing.
      Log.logger.warn(Log.stackTraceOf(ex));
    }
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    // The hand cursor marks the label as clickable; leaving restores the default.
    e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    e.getComponent().setCursor(Cursor.getDefaultCursor());
  }
}
