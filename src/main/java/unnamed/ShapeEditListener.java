package unnamed;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

/**
 * Watches the mouse while a sphere's constraint edit runs (SphereObject.startConstraintEdit adds it to the toolkit and
 * releaseConstraints removes it): when the user finishes a mouse edit anywhere in the program, the solver is restarted
 * while the session still edits the same selection, so its result follows the edit.
 */
class ShapeEditListener implements AWTEventListener {
    private final SphereObject sphere;
    private final ItemNode selection;

    ShapeEditListener(SphereObject sphere, ItemNode selection) {
        this.sphere = sphere;
        this.selection = selection;
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        // Only a release ends an edit, so presses and drags pass. A listener whose sphere is no
        // longer valid, or whose selection is no longer the root, does nothing.
        if (event.getID() == MouseEvent.MOUSE_RELEASED && sphere.isValid()
                && Session.current().getGlobalRoot() == selection) {
            sphere.startConstraintEdit(false);
        }
    }
}
