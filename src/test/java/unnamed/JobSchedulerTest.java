/*
 * Drives the scheduler's static queue in two ways. It enqueues a vector job and waits on a latch
 * until a listener hears it finish, then it calls renderJob directly on an image job already
 * marked finished. Each test adds its listener and removes it in a finally block, so later jobs
 * are not recorded into this test's list.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** The background queue runs a job on its thread, tells the listeners how it ended and drops it from its lists. */
class JobSchedulerTest {

    @Test
    void aQueuedVectorJobWithNoPointsAheadEndsFailedAndLeavesTheQueue() throws Exception {
        // The last argument is an empty list, so the job has nothing to work on.
        RenderJob job = new RenderJob("route", null, "", 0, 100, new DoubleVector3(1, 0, 0), null,
                RenderJob.TYPE_VECTOR, new DoublePoint3(0, 0, 0), null, null, null, null, new ArrayList<>());
        // Updates may arrive on the scheduler's thread, so they are recorded in a copy-on-write
        // list, and the end is signalled through a latch with a count of 1.
        List<BaseJob> heard = new CopyOnWriteArrayList<>();
        CountDownLatch ended = new CountDownLatch(1);
        TaskListener listener = new TaskListener() {
            @Override
            public void onUpdate(Job update) {
                heard.add(update.getBaseJob());
                // Only an update whose base job reports done releases the latch; earlier updates
                // are just recorded.
                if (update.getBaseJob().isDone()) {
                    ended.countDown();
                }
            }
        };
        JobScheduler.addListener(listener);
        try {
            JobScheduler.enqueue(job);
            assertTrue(ended.await(20, TimeUnit.SECONDS));
        } finally {
            JobScheduler.removeListener(listener);
        }
        // The last update heard carries the outcome: a failed ScaledEffect whose render job is the
        // one that was queued.
        BaseJob last = heard.get(heard.size() - 1);
        assertTrue(last instanceof ScaledEffect);
        assertEquals(Status.DONE_FAIL, last.getStatus());
        assertEquals(job, last.getRenderJob());
        // The job can report done before the scheduler drops it from its pending lists, so this
        // polls up to 100 times at 50 ms, about 5 s, before checking.
        for (int i = 0; i < 100 && JobScheduler.hasPendingJobs(); i++) {
            Thread.sleep(50);
        }
        assertTrue(job.isFinished());
        assertFalse(JobScheduler.hasPendingJobs());
    }

    @Test
    void aCancelledImageJobReportsAFailedScanWithoutCuttingTiles() {
        RenderJob job = new RenderJob("tile", null, "", 0, 100, new DoubleVector3(0, 0, 1), 2.0,
                RenderJob.TYPE_IMAGE, new DoublePoint3(0, 0, 0), null, null, null, null, new ArrayList<>());
        // Marking the job finished before it runs makes renderJob report failure without cutting
        // any tiles.
        job.markFinished();
        List<BaseJob> heard = new CopyOnWriteArrayList<>();
        TaskListener listener = new TaskListener() {
            @Override
            public void onUpdate(Job update) {
                heard.add(update.getBaseJob());
            }
        };
        JobScheduler.addListener(listener);
        try {
            // renderJob is called on the test thread, so its updates are already in the list when
            // the listener is removed.
            JobScheduler.renderJob(job, 1);
        } finally {
            JobScheduler.removeListener(listener);
        }
        // Exactly one update is heard: the failed scan, with none from tile cutting.
        assertEquals(1, heard.size());
        assertTrue(heard.get(0) instanceof ScanJob);
        assertEquals(Status.DONE_FAIL, heard.get(0).getStatus());
    }
}
