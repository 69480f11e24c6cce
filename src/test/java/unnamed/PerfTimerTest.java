/*
 * Subclasses PerfTimer to record each elapsed time passed to report, while still calling the real
 * report, and then checks the threshold and the reset.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PerfTimerTest {
    @Test
    void reportsOnlyStepsSlowerThanTheThresholdAndRestartsOnReset() {
        List<Long> reported = new ArrayList<>();
        PerfTimer timer = new PerfTimer() {
            @Override
            protected void report(long elapsed, String message) {
                reported.add(elapsed);
                super.report(elapsed, message);
            }
        };
        // Moving startTime back 500 ms stands in for elapsed time, so the test needs no sleep.
        timer.startTime -= 500;
        // 500 ms is under the 60 000 threshold, so nothing is reported. With a threshold of 100 on
        // the next call, it is reported.
        timer.logElapsed("fast enough", 60_000);
        assertTrue(reported.isEmpty());
        timer.logElapsed("slow", 100);
        assertEquals(1, reported.size());
        assertTrue(reported.get(0) >= 500);

        // A threshold of 0 always reports, and then the timer restarts, so the elapsed time is
        // near zero again.
        timer.logAndReset("step", 0);
        assertTrue(timer.getElapsed() < 400, "the timer starts again after a reset");
        assertEquals(2, reported.size());
    }
}
