/*
 * Calls PickDispatcher's static methods, so both tests share one scheduler. submit returns a
 * future. scheduleTask and rescheduleTask key each task by the Runnable instance itself.
 * getRemainingDelay answers null once a task has run or has been cancelled.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** The shared background scheduler: submitted work runs, a delayed task runs once when due, a cancelled one never. */
class PickDispatcherTest {

    @Test
    void submittedAndDelayedTasksRunAndCancelledTasksDoNot() throws Exception {
        // The 5-second limit makes a stuck scheduler fail the test instead of hanging it.
        assertEquals(42, PickDispatcher.submit(() -> 6 * 7).get(5, TimeUnit.SECONDS));

        CountDownLatch ran = new CountDownLatch(1);
        AtomicInteger runs = new AtomicInteger();
        Runnable delayed = () -> { runs.incrementAndGet(); ran.countDown(); };
        AtomicInteger cancelledRuns = new AtomicInteger();
        Runnable cancelled = cancelledRuns::incrementAndGet;

        PickDispatcher.scheduleTask(delayed, 1000);
        PickDispatcher.scheduleTask(cancelled, 1000);
        // This is read well before the 1000 ms are up, so the remaining delay must still be
        // positive.
        assertTrue(PickDispatcher.getRemainingDelay(delayed) > 0);
        // The task is found by the same Runnable instance, which is why each lambda is kept in a
        // variable.
        PickDispatcher.cancelTask(cancelled);

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The extra 300 ms gives a repeated run time to happen; if it did, the count would show 2.
        Thread.sleep(300);
        assertEquals(1, runs.get());
        assertEquals(0, cancelledRuns.get());
        assertNull(PickDispatcher.getRemainingDelay(delayed));
    }

    @Test
    void reschedulingAddsAnUnknownTaskAndPostponesAKnownOne() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        Runnable task = runs::incrementAndGet;
        // Delays here are in nanoseconds: 3 seconds is 3 000 000 000.
        PickDispatcher.rescheduleTask(task, TimeUnit.SECONDS.toNanos(3), 0);
        long first = PickDispatcher.getRemainingDelay(task);
        assertTrue(first > 0 && first <= TimeUnit.SECONDS.toNanos(3));

        PickDispatcher.rescheduleTask(task, TimeUnit.SECONDS.toNanos(30), 0);
        // More than 20 seconds left shows that the known task was moved to the new 30-second
        // delay, not left at 3.
        assertTrue(PickDispatcher.getRemainingDelay(task) > TimeUnit.SECONDS.toNanos(20));
        Thread.sleep(500);
        assertEquals(0, runs.get());
        // Cancelling here keeps the shared scheduler from running this task during later tests.
        PickDispatcher.cancelTask(task);
        assertNull(PickDispatcher.getRemainingDelay(task));
    }
}
