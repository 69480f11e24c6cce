package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Releases the about box (its key matcher and window) once it is hidden. */
class UrlHolder extends ComponentAdapter {
  private final AboutDialog dialog;

  UrlHolder(AboutDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void componentHidden(ComponentEvent e) {
    // Runs on every hide, so hiding the dialog always releases it.
    dialog.dispose();
  }
}
