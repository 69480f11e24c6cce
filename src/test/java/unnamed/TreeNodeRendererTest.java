/*
 * Gives TreeNodeRenderer.customizeState a task that began an hour ago and ends in an hour. It
 * checks the progress bar, the progress value and the bold font. It then sets a completion date
 * and checks the same row state again.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** A task row shows a progress bar while its task runs and a bold label while it is incomplete. */
class TreeNodeRendererTest {

    /**
     * Wraps the task in an anonymous AugmentedContainer with fixed answers for the rest: not
     * flagged, no campaign, not incomplete.
     */
    private static AugmentedContainer rowOf(TaskBase task) {
        return new AugmentedContainer() {
            public TaskBase getTask() { return task; }
            public boolean isFlagged() { return false; }
            public Campaign getCampaign() { return null; }
            public boolean isIncomplete() { return false; }
        };
    }

    @Test
    void runningTaskShowsItsProgressAndFinishedTaskHidesIt() {
        TreeNodeRenderer renderer = new TreeNodeRenderer(null, new Settings3(), new ArrayList<>(), "name", null, 100);
        TaskBase task = new TaskBase();
        // One of the two hours has passed, which gives 50%; the tolerance of 1 covers the time
        // that passes between the Calendar calls.
        task.start = Calendar.getInstance();
        task.start.add(Calendar.HOUR, -1);
        task.end = Calendar.getInstance();
        task.end.add(Calendar.HOUR, 1);

        CellState running = new CellState();
        renderer.customizeState(running, new NodeData(rowOf(task)));
        assertTrue(running.progressVisible);
        assertTrue(Math.abs(running.progress - 50) <= 1, "half the span has passed: " + running.progress);
        assertEquals(Font.BOLD, running.font.getStyle());

        // With a completion date the bar is hidden, progress is 100 and no font is set.
        task.completionDate = Calendar.getInstance();
        CellState done = new CellState();
        renderer.customizeState(done, new NodeData(rowOf(task)));
        assertFalse(done.progressVisible);
        assertEquals(100, done.progress);
        assertEquals(null, done.font);
    }
}
