/*
 * Checks ProgressWorker with no panel attached: weighted steps turn a fractional advance into a
 * share of the total weight, a run ends by calling its done callback, and a cancel request marks
 * the worker cancelled.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ProgressWorkerTest {

    @Test
    void weightedStepsAdvanceTheProgressByTheirShare() {
        ProgressWorker worker = new ProgressWorker((ProgressPanel) null);
        Settings3 weights = new Settings3();
        weights.put("scan", 1f);
        weights.put("mesh", 3f);
        worker.setWeights(weights);
        worker.setWeight(100);

        worker.setKey("scan");
        // The weights sum to 1 + 3 = 4, so half of the scan step is 0.5 × 1/4 × 100 = 12.5.
        assertEquals(12.5f, worker.advance(0.5f), 1e-4f);
        worker.setKey("mesh");
        // The whole mesh step adds 1 × 3/4 × 100 = 75 to the earlier 12.5, and advance returns
        // that running total.
        assertEquals(87.5f, worker.advance(1f), 1e-4f);
        // The integer progress drops the fraction, so 87.5 reads as 87.
        assertEquals(87, worker.getProgress());
    }

    @Test
    void runsToTheDoneCallbackOrStopsOnCancel() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        ProgressWorker worker = new ProgressWorker((ProgressPanel) null);
        worker.setOnDone(done::countDown);
        worker.execute();
        // The wait is capped at five seconds, so a callback that never fires fails the test
        // instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS), "the done callback runs");
        assertTrue(worker.isBackgroundDone());

        ProgressWorker cancelled = new ProgressWorker((ProgressPanel) null);
        // This worker is never executed; the request alone is enough to make isCancelled true.
        cancelled.requestCancel();
        assertTrue(cancelled.isCancelRequested());
        assertTrue(cancelled.isCancelled());
    }
}
