/*
 * Key matcher that claims key events only while the owning editor's field is in edit mode, a flag
 * the focus handler turns on and off.
 */
package unnamed;

import java.awt.event.KeyEvent;

class EditorKeyFilter implements KeyMatcher {
    final NumberEditor owner;

    EditorKeyFilter(NumberEditor spinnerEditor) {
        owner = spinnerEditor;
    }

    @Override
    public boolean matches(KeyEvent keyEvent) {
        return NumberEditor.fieldOf(owner).editing;
    }

    @Override
    public boolean isActive2() {
        return false;
    }
}
