package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Opens the support address (the about box's support link) in the browser or mail program when the link is clicked. */
class SupportLinkListener extends MouseAdapter {
  final AboutDialog dialog;
  private final String link;

  SupportLinkListener(AboutDialog dialog, String link) {
    this.dialog = dialog;
    this.link = link;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    try {
      AppContext context = AppContext.current();
      String user = context == null || context.getProfile() == null ? "" : context.getProfile().getUser().getName();
      // the licence holds no mail address: the mail part stays empty
      AboutDialog.openBrowserUrl(link, user, "");
    } catch (Exception ex) {
      Log.logger.warn(Log.stackTraceOf(ex));
    }
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    e.getComponent().setCursor(Cursor.getDefaultCursor());
  }
}
