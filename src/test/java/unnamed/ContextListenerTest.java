/*
 * Runs one ProgressWorker with a BaseListener that records create and finish and a DefaultListener
 * that records close. The test then checks the order of the calls and that the worker holds no
 * listeners afterwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The task-lifecycle listeners: a worker tells its listeners (no-op adapters for the rest) when it is named and finished. */
class ContextListenerTest {

    @Test
    void aWorkerTellsItsListenersWhenItIsNamedAndWhenItFinishes() throws Exception {
        ProgressWorker worker = new ProgressWorker((ProgressPanel) null);
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch finished = new CountDownLatch(1);
        ContextListener base = new BaseListener() {
            @Override public void onCreate(Context context) { seen.add("create"); }
            @Override public void onFinish(Context context) {
                // By the time of the finish call, the context's store already holds the worker.
                assertTrue(context.getStore().values().contains(worker));
                seen.add("finish");
                finished.countDown();
            }
        };
        DefaultListener other = context -> seen.add("close");
        worker.addListener(base);
        // Added twice, the base listener still counts once, so there are two listeners in all.
        worker.addListener(base);
        worker.addListener(other);
        assertEquals(2, worker.getListeners().length);

        worker.setName("scan");
        worker.execute();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // An empty task run with invokeAndWait waits for the work already queued on the Swing
        // event thread, so later listener calls have arrived before the checks.
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of("create", "finish"), seen);
        assertEquals(0, worker.getListeners().length);
    }
}
