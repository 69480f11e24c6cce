/*
 * Key matcher that never matches raw key events; for candidate events it rejects those already
 * handled and otherwise asks the candidate whether it matches the owner's current drag flag.
 */
package unnamed;

import java.awt.event.KeyEvent;

class FilterAdapter implements KeyMatcher {
    final EdgeWrapDragListener owner;

    FilterAdapter(EdgeWrapDragListener aDragger) {
        owner = aDragger;
    }

    @Override
    public boolean matches(KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean isActive2() {
        return false;
    }

    @Override
    public boolean matchesEvent(Candidate2 event) {
        if (event.isHandled()) {
            return false;
        }
        return event.matches(owner.dragActive);
    }
}
