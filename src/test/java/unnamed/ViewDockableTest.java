/*
 * Tests the dockable 3D view. Activation must replace the view with a new, loaded one that keeps
 * the id "v1", the nest level 2 and the zoom set on the old camera, and must add the dockable to
 * the controller's active views. The second test presses the reset button among the dockable's
 * local actions. The button must leave the eye position unchanged while setting the zoom back to
 * 1.0 and the rotation to 0.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import geom.DoublePoint3;

import org.junit.jupiter.api.Test;

import bibliothek.gui.dock.action.DockActionSource;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;

/** The dockable 3D view: switched on, it rebuilds its view with its id, title and saved camera. */
class ViewDockableTest {

    @Test
    void activatingRebuildsTheViewWithItsIdTitleAndCameraAndReportsItActive() {
        AppContext5 control = new AppContext5(new App(), null);
        ViewDockable dockable = new ViewDockable(control, "v1", "Main", 2, "view3d");
        SceneView first = dockable.getView();
        assertEquals("Main", first.getViewTitle());

        // A last campaign is set in the session before activation; the rebuilt view is then
        // expected to report itself loaded.
        Session.getInstance().setLastCampaign(new Campaign("site", Path.of("site"), false));
        // Zoom 7.0 is set on the first view's camera; finding it on the second view shows the
        // camera state carries over the rebuild.
        first.getCamera().setZoom(7.0);
        dockable.activate();

        SceneView second = dockable.getView();
        assertNotSame(first, second);
        assertTrue(second.isLoaded());
        assertEquals("v1", second.getUniqueId());
        assertEquals(2, second.getNestLevel());
        assertEquals(7.0, second.getCamera().getZoom(), 1e-9);
        assertTrue(control.getActiveViews().contains(dockable));
    }

    @Test
    void theResetButtonLeavesTheEyeAndPutsZoomAndRotationBack() {
        ViewDockable dockable = new ViewDockable(new AppContext5(new App(), null), "v1", "Main", 2, "view3d");
        SceneView view = dockable.getView();
        AppearanceFactory camera = view.getCamera();
        DoublePoint3 eye = camera.getCameraPosition(null);
        DockActionSource actions = dockable.getLocalActionOffers();
        // The reset button is taken as the second-to-last offered action; the test depends on it
        // staying in that slot.
        SimpleButtonAction reset = (SimpleButtonAction) actions.getDockAction(actions.getDockActionCount() - 2);

        reset.action(dockable);
        // Pressing reset twice in a row must not move the eye; the failure message prints where
        // the eye ended up.
        reset.action(dockable);
        assertTrue(eye.epsilonEquals(camera.getCameraPosition(null), 1e-9), "eye " + camera.getCameraPosition(null));

        camera.setZoom(9.0);
        // Both zoom 9.0 and a right rotation are changed, so a single reset has to undo both of
        // them.
        view.rotateRight();
        reset.action(dockable);
        assertEquals(1.0, camera.getZoom(), 1e-9);
        assertEquals(0, view.getRotation());
    }
}
