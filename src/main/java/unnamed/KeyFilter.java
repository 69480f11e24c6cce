/*
 * Matches any key event only while the owning StringEditor's changed flag is set, which
 * FocusHandler does on focus gain; the key itself is never examined.
 */
package unnamed;

import java.awt.event.KeyEvent;

class KeyFilter implements KeyMatcher{
  final StringEditor owner;
  KeyFilter(final StringEditor parent) {
    owner = parent;
  }
  @Override public boolean matches(final KeyEvent keyEvent) {
    return owner.changed;
  }
  @Override public boolean isGlobal() {
    return false;
  }
}
