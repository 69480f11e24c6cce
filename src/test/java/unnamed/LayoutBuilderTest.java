package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.DoubleVector3;

/** Automatic pipe layout of a map job: what it reports when there is nothing to lay out or the job was stopped. */
class LayoutBuilderTest {

    private static List<BaseJob> run(RenderJob job) {
        List<BaseJob> heard = new CopyOnWriteArrayList<>();
        TaskListener listener = new TaskListener() {
            @Override public void onUpdate(Job update) { heard.add(update.getBaseJob()); }
        };
        JobScheduler.addListener(listener);
        try {
            LayoutBuilder.generateLayout(job, 0, new HashMap<>());
        } finally {
            JobScheduler.removeListener(listener);
        }
        return heard;
    }

    private static RenderJob mapJob() {
        return new RenderJob("pipe", null, "", 0, 100, new DoubleVector3(1, 0, 0), new RouteOptions(),
                RenderJob.TYPE_MAP, new DoublePoint3(0, 0, 0), null, null, null, null, new ArrayList<>());
    }

    @Test
    void aMapJobWithNoPointsEndsFailedAfterDetecting() {
        List<BaseJob> heard = run(mapJob());
        assertEquals(Status.ONGOING, heard.get(0).getStatus());
        assertEquals(Status.DONE_FAIL, heard.get(heard.size() - 1).getStatus());
    }

    @Test
    void aStoppedJobFailsWithoutDetecting() {
        RenderJob job = mapJob();
        job.markFinished();
        List<BaseJob> heard = run(job);
        assertEquals(1, heard.size());
        assertEquals(Status.DONE_FAIL, heard.get(0).getStatus());
    }
}
