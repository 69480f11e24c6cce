package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** A batch of render jobs cancelled before they run: each job ends failed and the output it had is deleted. */
class DownloadTaskTest {

    @Test
    void aCancelledJobEndsFailedAndItsOutputIsDeleted(@TempDir Path dir) throws Exception {
        Path output = Files.createDirectories(dir.resolve("job"));
        Files.writeString(output.resolve("part.png"), "x");
        RenderJob job = new RenderJob("route", null, "", 0, 100, new DoubleVector3(1, 0, 0), null,
                RenderJob.TYPE_VECTOR, new DoublePoint3(0, 0, 0), null, null, null, null, new ArrayList<>());
        job.outputPath = output;

        CountDownLatch hold = new CountDownLatch(1);
        JobScheduler.submitRunnable(() -> {
            try {
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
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
            assertTrue(job.isFinished());
        } finally {
            hold.countDown();
        }
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        assertEquals(Status.DONE_FAIL, reported.get(reported.size() - 1).getStatus());
        assertFalse(Files.exists(output));
        task.finish();
    }
}
