/*
 * Drives a PlaybackClock in real time and records each state change its listener reports. It
 * checks forward play past the end and backward play before the start, each ending in an automatic
 * pause. It also checks that validateItem accepts an item only while the clock is stopped.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** The timeline clock plays over the range of its items, forward or back, and pauses once it leaves the range. */
class PlaybackClockTest {

    /**
     * Copy-on-write lets the test poll the list while events may arrive from elsewhere.
     */
    private final List<PlaybackEvent> states = new CopyOnWriteArrayList<>();

    /**
     * Period 5 and empty maps, one item group as the range, minutes as the unit.
     */
    private PlaybackClock clockOverRange(Calendar from, Calendar to) throws InterruptedException {
        PlaybackClock clock = new PlaybackClock(5, new HashMap<>(), new HashMap<>());
        clock.addListener(new TrackListener() {
            @Override
            public void onStateChanged(PlaybackState oldState, PlaybackEvent event) {
                states.add(event);
            }
        });
        clock.setRange(List.of(new ItemGroup3(null)), from, to);
        clock.setTimeUnit(TimeUnit2.MINUTES);
        clock.setSpeed(1000); // a minute of play time for each real millisecond
        Thread.sleep(20); // a tick takes the new speed, so the first tick after play moves by one period, not since the start
        return clock;
    }

    /**
     * Polls every 5 ms at most 400 times, about two seconds, then returns silently; the caller's
     * assertion reports a timeout.
     */
    private static void waitFor(List<PlaybackEvent> states, PlaybackEvent event) throws InterruptedException {
        for (int i = 0; i < 400 && !states.contains(event); i++) {
            Thread.sleep(5);
        }
    }

    @Test
    void playsForwardUntilTheEndOfTheRangeThenPauses() throws Exception {
        Calendar from = Calendar.getInstance();
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.HOUR, 2);
        PlaybackClock clock = clockOverRange(from, to);
        // Before play the date sits at the start of the range.
        assertEquals(from.getTimeInMillis(), clock.getDate().getTimeInMillis());

        clock.play();
        waitFor(states, PlaybackState.PAUSE);
        // Exactly two events: play, then the pause when the range is left.
        assertEquals(List.of(PlaybackState.PLAY, PlaybackState.PAUSE), states);
        // At a minute per millisecond the 120 minute range is crossed almost at once, so the date
        // lands past its end.
        assertTrue(clock.getDate().after(to));

        clock.stop();
        // stop after the pause adds a third event.
        assertEquals(PlaybackState.STOP, states.get(2));
    }

    @Test
    void rewindPlaysBackwardOutOfTheStartOfTheRange() throws Exception {
        Calendar from = Calendar.getInstance();
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.HOUR, 2);
        PlaybackClock clock = clockOverRange(from, to);
        // rewind before play reverses the direction, so the date falls below the start.
        clock.rewind();
        clock.play();
        waitFor(states, PlaybackState.PAUSE);
        assertTrue(clock.getDate().before(from));
    }

    @Test
    void anItemIsTakenOnlyWhileTheClockIsStopped() {
        PlaybackClock clock = new PlaybackClock(1000, new HashMap<>(), new HashMap<>());
        ItemGroup3 item = new ItemGroup3(null);
        item.setActive(true);
        Calendar from = Calendar.getInstance();
        // The range starts three days back and spans one day.
        from.add(Calendar.DAY_OF_YEAR, -3);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_YEAR, 1);

        clock.play();
        assertNotNull(clock.validateItem(item, false, List.of(item), from, to)); // refused: a message
        assertTrue(item.isActive());

        clock.stop();
        // Once stopped, null means accepted; the item is deactivated and the date moves to the
        // range start.
        assertNull(clock.validateItem(item, false, List.of(item), from, to));
        assertFalse(item.isActive());
        assertEquals(from.getTimeInMillis(), clock.getDate().getTimeInMillis());
    }
}
