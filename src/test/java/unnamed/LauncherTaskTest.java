/*
 * Runs the launcher on the event thread, then searches every frame for visible timer windows and
 * expects exactly one, with no model behind it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The launcher opens a timer window of its own, with no clock behind it. */
class LauncherTaskTest {

    @Test
    void opensAStandaloneTimerWindow() throws Exception {
        // invokeAndWait runs the task to completion, so the window already exists when the frames
        // are listed.
        SwingUtilities.invokeAndWait(new LauncherTask());
        List<TimerFrame> shown = Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof TimerFrame && f.isVisible())
                .map(f -> (TimerFrame) f)
                .collect(Collectors.toList());
        assertEquals(1, shown.size());
        TimerFrame window = shown.get(0);
        assertEquals(null, window.model);
        window.dispose();
    }
}
