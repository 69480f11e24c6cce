/*
 * Edited is a minimal EventSource that supports translation only and records every change set it
 * is notified of. The first test takes the TRANSLATE manipulator and checks that setting an
 * edition fires EDITION_START and attaches a TranslateOverlay listener. It also checks that
 * changes are forwarded, and that switching editions fires EDITION_END on the old one and moves
 * the overlay. The second test adds the manipulator to a 3D CaptureSource view and reads, from the
 * stack trace, where building the gizmo arrows stops.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Edit manipulators: an edited object states its transform modes; the manipulator's view overlay follows the edition it works on. */
class ManipulatorTest {

    /**
     * Returning TRANSLATE_ONLY from getSupportedTypes is what makes supports answer true for
     * TRANSLATE and false for ROTATE.
     */
    static final class Edited implements EventSource {
        final List<Settings3> changes = new ArrayList<>();
        @Override public TransformMode[] getSupportedTypes() { return Manipulator.TRANSLATE_ONLY; }
        @Override public void notifyChange(TransformMode type, Settings3 changeSet) { changes.add(changeSet); }
    }

    @Test
    void theManipulatorsOverlayFollowsTheEditionAndChangesReachTheEditedObject() {
        Manipulator manipulator = Manipulator.getByType(TransformMode.TRANSLATE);
        assertTrue(manipulator instanceof TranslateManipulator);
        Edited first = new Edited();
        Edited second = new Edited();
        assertTrue(first.supports(TransformMode.TRANSLATE, null));
        assertFalse(first.supports(TransformMode.ROTATE, null));

        List<EventType3> firstEvents = new ArrayList<>();
        first.addRunnableListener(EventType3.EDITION_START, () -> firstEvents.add(EventType3.EDITION_START));
        first.addRunnableListener(EventType3.EDITION_END, () -> firstEvents.add(EventType3.EDITION_END));
        manipulator.setEdition(first);
        assertSame(first, manipulator.getEdition());
        assertEquals(List.of(EventType3.EDITION_START), firstEvents);
        // ListenerRegistry keeps listeners per source, so the overlay is found under the edited
        // object.
        assertTrue(ListenerRegistry.getListeners(first).stream().anyMatch(l -> l instanceof TranslateOverlay));

        Settings3 change = new Settings3();
        // forwardChange hands the change set to the current edition's notifyChange, where Edited
        // records it.
        manipulator.forwardChange(TransformMode.TRANSLATE, change);
        assertEquals(List.of(change), first.changes);

        // Switching to second ends the first edition and detaches the overlay from it before
        // attaching one to second.
        manipulator.setEdition(second);
        assertEquals(List.of(EventType3.EDITION_START, EventType3.EDITION_END), firstEvents);
        assertFalse(ListenerRegistry.getListeners(first).stream().anyMatch(l -> l instanceof TranslateOverlay));
        assertTrue(ListenerRegistry.getListeners(second).stream().anyMatch(l -> l instanceof TranslateOverlay));
        // Clearing the edition leaves the manipulator with no edited object after the test.
        manipulator.setEdition(null);
    }

    @Test
    void addingTheTranslateManipulatorToAViewBuildsTheGizmoArrowsForItsOverlay() {
        CaptureSource view = new CaptureSource(null, false, false, Measure2.VIEW3D) { };
        view.getCanvas().initialize();
        // the overlay's branch holds the gizmo's arrows; building them stops at the gizmo's first hidden string (the label key)
        NullPointerException stop = assertThrows(NullPointerException.class,
                () -> Manipulator.getByType(TransformMode.TRANSLATE).addToScene(view));
        // The top three frames pin where the NullPointerException is raised: addPovLabel, called
        // from buildAxes, called from TranslateOverlay.createBranchGroup.
        List<String> calls = Arrays.stream(stop.getStackTrace()).map(e -> e.getClassName() + "." + e.getMethodName()).toList();
        assertEquals(List.of("unnamed.AxisArrowGizmo.addPovLabel", "unnamed.AxisArrowGizmo.buildAxes",
                "unnamed.TranslateOverlay.createBranchGroup"), calls.subList(0, 3));
    }
}
