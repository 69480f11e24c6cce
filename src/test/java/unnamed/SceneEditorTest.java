/*
 * Exercises the scene editor's node operations on a session holding one track named crane.
 * Attaching a reference node adds a copy of the template that is bound to the track it names and
 * keeps its mode and transform. Removing that node also leaves the session's y() list empty and
 * clears the node's binding. A group node with an unknown source stays unbound and takes its model
 * file's name. Applying a 3D view's projection writes the camera into the open campaign and marks
 * the campaign modified.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import geom.Matrix4;

class SceneEditorTest {

    /**
     * The track's name is what the node templates below give as their source.
     */
    private static ChoiceSource sessionWithTrack(String name) {
        ChoiceSource session = new ChoiceSource(null);
        ItemGroup3 track = new ItemGroup3(null);
        track.setName(name);
        session.addGroup(track);
        return session;
    }

    @Test
    void referenceIsAttachedBoundToItsTrackAndRemovedWithItsDriver() {
        ChoiceSource session = sessionWithTrack("crane");
        ReferenceNode template = new ReferenceNode("crane link", "crane");
        Matrix4 shift = new Matrix4();
        shift.setIdentity();
        // The z translation of 3 lands in m23, which is checked after attaching.
        shift.setTranslation(new org.jogamp.vecmath.Vector3d(1, 2, 3));
        template.setTransform(shift, null, false, false);
        template.setMode(2);

        // The session receives a new node, not the template itself.
        SceneEditor.attachNode(session, template);

        assertEquals(1, session.getNodes().size());
        ReferenceNode attached = (ReferenceNode) session.getNodes().get(0);
        assertNotSame(template, attached);
        // The attached node is bound to the session's first item, the crane track.
        assertSame(session.getItems().get(0), attached.getData().getValue());
        assertEquals(2, attached.getMode());
        assertEquals(3, attached.getTransform().m23, 1e-9);

        // A driver targets the attached node. After removeNode, the session's y() list is checked
        // empty as well.
        SceneNode4 driver = new SceneNode4(session.x());
        driver.setTarget(attached);
        session.d(driver);
        SceneEditor.removeNode(session, attached);

        assertTrue(session.getNodes().isEmpty());
        assertTrue(session.y().isEmpty());
        assertNull(attached.getData());
    }

    @Test
    void modelGroupIsNamedAfterItsFileAndAnUnknownSourceLeavesItUnbound() {
        ChoiceSource session = sessionWithTrack("crane");

        // The source name nowhere matches no group, so the node has no bound value and no source
        // key.
        SceneEditor.attachNode(session, new GroupNode("hall", "nowhere", new File("hall.obj")));

        GroupNode attached = (GroupNode) session.getNodes().get(0);
        assertEquals("hall.obj", attached.getName());
        assertEquals(new File("hall.obj"), attached.getModel());
        assertNull(attached.getData().getValue());
        assertNull(attached.getSourceKey());
    }

    @Test
    void projectionPlacesTheOpenCampaignAtTheViewsCamera() {
        DefaultContext context = new DefaultContext();
        // The zoom of 2 is set on this view's canvas, and its scene becomes the context's view
        // manager.
        CaptureSource view = new CaptureSource(context, false, false, Measure2.VIEW3D) { };
        view.getCanvas().initialize();
        view.getCanvas().setZoom(2.0);
        context.setViewManager(view.getCanvas().getScene());
        view.getCanvas().getScene().setOverlayItems(java.util.List.of(), false);
        Campaign campaign = new Campaign("scan", Path.of("north"), false);
        Session.getInstance().setLastCampaign(campaign);

        SceneEditor.applyProjection(AppContext.getInstance(), view, campaign);

        // Mapped through the campaign with the true flag, the origin lands at y -10. One unit
        // along minus z lands two units further along y, at y -8.
        geom.DoublePoint3 eye = campaign.createPoint(0, 0, 0, true);
        assertEquals(-10, eye.y, 1e-6);
        geom.DoublePoint3 ahead = campaign.createPoint(0, 0, -1, true);
        assertEquals(-8, ahead.y, 1e-6);
        assertTrue(campaign.isModified());
    }
}
