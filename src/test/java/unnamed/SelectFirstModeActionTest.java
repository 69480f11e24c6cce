/*
 * Drives a playback clock through the buttons of its timer window. Buttons one and two exclude
 * each other, the stop action clears both, and the listener records PLAY, PAUSE and STOP in that
 * order. Buttons four and five also exclude each other. Closing the window while the clock plays
 * makes STOP the last recorded event.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The buttons of the timer window drive its clock: play, pause, back, forward, stop; closing the window stops it. */
class SelectFirstModeActionTest {

    @Test
    void timerWindowButtonsDriveTheClock() throws Exception {
        PlaybackClock clock = new PlaybackClock(1000, new HashMap<>(), new HashMap<>());
        List<PlaybackEvent> states = new ArrayList<>();
        clock.addListener(new TrackListener() {
            @Override
            public void onStateChanged(PlaybackState oldState, PlaybackEvent event) {
                // Each event is recorded in arrival order for the list comparison below.
                states.add(event);
            }
        });
        TimerFrame window = clock.getWindow();

        window.buttonOne.doClick();
        // Selection of buttons one and two is checked only after the queued event-thread work has
        // run.
        flush();
        assertTrue(window.buttonOne.isSelected());
        window.buttonTwo.doClick();
        flush();
        assertTrue(window.buttonTwo.isSelected());
        assertFalse(window.buttonOne.isSelected());
        new ClearModesAction(window, "stop").actionPerformed(null);
        flush();
        assertFalse(window.buttonOne.isSelected() || window.buttonTwo.isSelected());
        assertEquals(List.of(PlaybackState.PLAY, PlaybackState.PAUSE, PlaybackState.STOP), states);

        // Buttons four and five are checked straight after the click, with no flush.
        window.buttonFour.doClick();
        assertTrue(window.buttonFour.isSelected());
        window.buttonFive.doClick();
        assertTrue(window.buttonFive.isSelected());
        assertFalse(window.buttonFour.isSelected());

        // The clock is set playing so that closing the window has something to stop.
        clock.play();
        new CloseDelegateListener(window).windowClosing(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        assertEquals(PlaybackState.STOP, states.get(states.size() - 1));
    }

    /** The window follows the clock on the event thread: let it catch up. */
    private static void flush() throws Exception {
        // invokeAndWait on an empty task returns only after every event queued before it has run.
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
    }
}
