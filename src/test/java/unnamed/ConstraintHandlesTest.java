/*
 * Exercises the ConstraintHandles singleton directly. Its state is shared across the application,
 * so the finally block removes the listener and unlocks all three axes, leaving later tests
 * unconstrained.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The app-wide axis constraints: axis locks notify listeners, all three axes locked means none, reset clears the locks. */
class ConstraintHandlesTest {

    @Test
    void axisLocksNotifyListenersAndResetClearsTheLocks() {
        ConstraintHandles handles = ConstraintHandles.getInstance();
        assertSame(handles, ConstraintHandles.getInstance());
        List<ChangeEvent3> events = new ArrayList<>();
        ConstraintListener listener = events::add;
        handles.addListener(listener);
        // The listener is added twice, yet the two changes below give two events, so the repeat
        // add is ignored.
        handles.addListener(listener);
        try {
            handles.setConstrainX(true);
            handles.setConstrainZ(true);
            assertEquals(2, events.size());
            assertSame(handles, events.get(0).getSource());
            assertEquals(ChangeType.SUPER_CONSTRAINT_ON_AXIS_MODIFIED, events.get(1).getType());
            assertArrayEquals(new boolean[] {true, false, true}, handles.getConstraintFlags());
            handles.setConstrainY(true);
            // Locking Y after X and Z leaves all three locked, which reads back as no constraint.
            assertArrayEquals(new boolean[] {false, false, false}, handles.getConstraintFlags());

            // ROTATE counts as move mode, and DEFAULT does not.
            handles.mode = TransformMode.ROTATE;
            assertTrue(handles.isMoveMode());
            handles.mode = TransformMode.DEFAULT;
            assertFalse(handles.isMoveMode());

            handles.setAngleLocked(true);
            handles.setLengthLocked(true);
            handles.reset();
            assertFalse(handles.isAngleLocked() || handles.isLengthLocked() || handles.isActive());
        } finally {
            handles.removeListener(listener);
            handles.setConstrainX(false);
            handles.setConstrainY(false);
            handles.setConstrainZ(false);
        }
        // The three axis locks made before removal account for all three events, so the mode
        // changes, the angle and length locks and reset sent none.
        assertEquals(3, events.size());
    }
}
