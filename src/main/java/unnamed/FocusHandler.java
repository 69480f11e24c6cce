/*
 * Ties a StringEditor's changed flag and value listener to focus. Gaining focus sets the flag and
 * registers the listener with the current AppContext3; losing focus clears the flag and removes
 * it.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FocusHandler implements FocusListener {
  final StringEditor owner;
  FocusHandler(final StringEditor parent) {
    owner = parent;
  }
  @Override public void focusLost(final FocusEvent focusEvent) {
    owner.changed = false;
    // When no current context is present, the flag still changes but no listener is removed.
    AppContext3.findCurrent().ifPresent((final AppContext3 appContext) ->
      appContext.removeListener(owner.valueListener)
    );
  }
  @Override public void focusGained(final FocusEvent focusEvent) {
    owner.changed = true;
    AppContext3.findCurrent().ifPresent((final AppContext3 appContext) ->
      appContext.addListener(owner.valueListener)
    );
  }
}
