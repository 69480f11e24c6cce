/*
 * Drives DownloadTask in three settings: a batch cancelled while the scheduler is held by a
 * blocking task, a vector route job launched without a window against a saved pipe campaign, and a
 * map job launched with the main window open. Jobs report their updates from other threads. Each
 * test therefore waits for the update whose isDone is true, through a latch or a future with a
 * timeout, before inspecting the reported BaseJob.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * A batch of render jobs cancelled before they run: each job ends failed and the output it had is deleted. A launched
 * route job runs on the point cloud of the session's campaign and builds its segment along the way the view looks; a
 * map job launched with the main window up ends done.
 */
class DownloadTaskTest {

    @Test
    void aCancelledJobEndsFailedAndItsOutputIsDeleted(@TempDir Path dir) throws Exception {
        Path output = Files.createDirectories(dir.resolve("job"));
        Files.writeString(output.resolve("part.png"), "x");
        RenderJob job = new RenderJob("route", null, "", 0, 100, new DoubleVector3(1, 0, 0), null,
                RenderJob.TYPE_VECTOR, new DoublePoint3(0, 0, 0), null, null, null, null, new ArrayList<>());
        job.outputPath = output;

        // A scheduler task blocks on this latch for up to 20 seconds, and the cancel below is
        // issued while it is still waiting; the finally block releases it even when an assertion
        // fails.
        CountDownLatch hold = new CountDownLatch(1);
        JobScheduler.submitRunnable(() -> {
            try {
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Updates are added from worker threads, so a CopyOnWriteArrayList keeps those adds and
        // the final read on the test thread consistent.
        List<BaseJob> reported = new CopyOnWriteArrayList<>();
        CountDownLatch ended = new CountDownLatch(1);
        DownloadTask task = new DownloadTask(List.of(job), "batch", null, update -> {
            reported.add(update);
            if (update.isDone()) {
                ended.countDown();
            }
        });
        try {
            task.requestCancel();
            // The job already counts as finished when requestCancel returns, before the blocking
            // task is released.
            assertTrue(job.isFinished());
        } finally {
            hold.countDown();
        }
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        // The final reported status is DONE_FAIL, and the output folder with the part.png written
        // above no longer exists.
        assertEquals(Status.DONE_FAIL, reported.get(reported.size() - 1).getStatus());
        assertFalse(Files.exists(output));
        task.finish();
    }

    @Test
    void aLaunchedRouteJobRunsOnTheCampaignsCloudAlongTheWayTheViewLooks(@TempDir Path dir) throws Exception {
        // Only the side effects of constructing App are used; the instance is dropped.
        new App();
        Campaign campaign = PipeClouds.savedPipeCampaign(dir, 0.1, -0.5, 0.5);
        Session.getInstance().setLastCampaign(campaign);
        AppearanceFactory view = new AppearanceFactory(null);
        // The eye is at x = -2 looking at the origin, so the view looks along +x; the route is
        // expected to run from the seed at x = -0.4 on along +x, away from the eye.
        view.lookAt(new DoublePoint3(-2, 0, 0), new DoublePoint3(0, 0, 0), new DoubleVector3(0, 0, 1));
        ElementBuilder builder = campaign.getLibrary().getRoot().getBuilder();
        CompletableFuture<BaseJob> ended = new CompletableFuture<>();

        DownloadTask.launch(RenderJob.TYPE_VECTOR, "route", view, new DoublePoint3(-0.4, 0.1, 0), campaign, null, 0.1,
                null, null, builder, null, null, "route", 0, 100, update -> {
                    if (update.isDone()) {
                        ended.complete(update);
                    }
                });

        BaseJob result = ended.get(30, TimeUnit.SECONDS);
        // The route job's items are exactly the campaign's currently selected item.
        assertEquals(List.of(campaign.getItem(campaign.getSelected())), result.getRenderJob().items);
        Cylinder2 route = assertInstanceOf(Cylinder2.class, result.getNode());
        DoublePoint3 start = route.getEndpoint(0, false), end = route.getEndpoint(1, false);
        assertEquals(-0.4, start.x, 1e-6);
        // The end must lie more than 0.3 past the start in x; with the start at -0.4, that puts it
        // beyond -0.1.
        assertTrue(end.x - start.x > 0.3, "on along the pipe, away from the view: " + end);
    }

    @Test
    void aMapJobLaunchedWithTheMainWindowUpEndsDone(@TempDir Path dir) throws Exception {
        Campaign campaign = PipeClouds.savedPipeCampaign(dir, 0.2, -0.5, 0.5);
        Session.getInstance().setLastCampaign(campaign);
        // runApp opens the main window. The empty invokeAndWait returns only after every event
        // already queued on the Swing thread has run, so the window is up before the launch.
        new App2().runApp(null, null, null);
        SwingUtilities.invokeAndWait(() -> { });
        RouteOptions options = new RouteOptions();
        options.placeInCampaign = true;
        CompletableFuture<BaseJob> ended = new CompletableFuture<>();
        try {
            DownloadTask.launch(RenderJob.TYPE_MAP, "run", null, new DoublePoint3(0, 0.2, 0), campaign, null, options,
                    null, null, campaign.getLibrary().getRoot().getElementBuilder(), null, null, "", 0, 100, update -> {
                        if (update.isDone()) {
                            ended.complete(update);
                        }
                    });

            assertEquals(Status.DONE_SUCCESS, ended.get(30, TimeUnit.SECONDS).getStatus());
        } finally {
            // The frame is disposed on the Swing thread whatever the outcome, so a failed
            // assertion does not leave the window open.
            SwingUtilities.invokeAndWait(App.getInstance().getFrame()::dispose);
        }
    }
}
