/*
 * Exercises the layout builder at three levels. Whole map jobs are run through the scheduler on
 * saved pipe or elbow campaigns, direct builder calls make one cylinder or one segment for a known
 * radius, and generateLayout is called on a job with nothing to scan. Jobs run on the test thread
 * while a temporary listener records every update, so the last update carries the final status.
 * Each campaign test starts an App and points the session at the campaign before building.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * Automatic pipe layout of a map job: the run it lays along a scanned pipe, what it reports when there is nothing to
 * lay out or the job was stopped; a cylinder built for a known radius, and a grouped route's segment sought at one.
 */
class LayoutBuilderTest {

    /**
     * Registers a recording listener only while the work runs and returns every base job it heard,
     * in order; the finally block removes the listener even if the work throws.
     */
    private static List<BaseJob> run(Runnable work) {
        List<BaseJob> heard = new CopyOnWriteArrayList<>();
        TaskListener listener = new TaskListener() {
            @Override public void onUpdate(Job update) { heard.add(update.getBaseJob()); }
        };
        JobScheduler.addListener(listener);
        try {
            work.run();
        } finally {
            JobScheduler.removeListener(listener);
        }
        return heard;
    }

    /**
     * Builds a map job at the origin along x with default route options and an empty list, so it
     * has no points to lay out.
     */
    private static RenderJob mapJob() {
        return new RenderJob("pipe", null, "", 0, 100, new DoubleVector3(1, 0, 0), new RouteOptions(),
                RenderJob.TYPE_MAP, new DoublePoint3(0, 0, 0), null, null, null, null, new ArrayList<>());
    }

    /** Checks that the cylinder has the diameter of the pipe (1 m long, along x) and lies along it, about as long. */
    private static void assertAlongThePipe(Cylinder2 run, double radius) {
        // Diameter must be within 0.02 of twice the radius, so for radius 0.2 it must lie between
        // 0.38 and 0.42. The magnitude of the axis x-component must be within 0.01 of 1, so either
        // direction counts, and the length must be within 0.15 of the 1 m pipe.
        assertEquals(2 * radius, run.getDiameter(false), 0.02, "the pipe's diameter");
        assertEquals(1.0, Math.abs(run.getAxis(false).x), 0.01, "along the pipe");
        assertEquals(1.0, run.getWidth(false), 0.15, "about as long as the pipe");
    }

    /**
     * Runs a map job picked at the point on the session's campaign, placing what it builds in the campaign's library,
     * as the program runs it; its final status.
     */
    private static Status runMapJob(Campaign campaign, RouteOptions options, DoublePoint3 pick) {
        // The job is given the campaign directly, and the session's last campaign is set to it as
        // well.
        Session.getInstance().setLastCampaign(campaign);
        // Built items go into the campaign's library root, which the tests read back as leaves.
        options.placeInCampaign = true;
        RenderJob job = JobScheduler.createJob(RenderJob.TYPE_MAP, "map", null, pick, campaign,
                options, null, null, campaign.getLibrary().getRoot().getElementBuilder(), null, null, "", 0, 100);
        // renderJob with 1 runs on the test thread here, so all updates are in the list by the
        // time run returns.
        List<BaseJob> heard = run(() -> JobScheduler.renderJob(job, 1));
        return heard.get(heard.size() - 1).getStatus();
    }

    /** Runs a grouped map job picked on the pipe along x at (0, 0.1, 0); its final status. */
    private static Status runGroupedJob(Campaign campaign) {
        RouteOptions options = new RouteOptions();
        options.grouped = true;
        return runMapJob(campaign, options, new DoublePoint3(0, 0.1, 0));
    }

    @Test
    void aDetailedMapJobLaysARunAlongThePipeOfTheSessionsCampaign(@TempDir Path dir) throws Exception {
        new App();
        // The pipe has a radius of 0.2 and runs from x -0.5 to 0.5, so it is 1 m long, and the
        // pick at y 0.2 lies on its surface.
        Campaign campaign = PipeClouds.savedPipeCampaign(dir, 0.2, -0.5, 0.5);
        RouteOptions options = new RouteOptions();
        options.detailed = true;

        // The status is ignored here; the result is judged only by what ends up in the library.
        runMapJob(campaign, options, new DoublePoint3(0, 0.2, 0));

        List<Node7> built = campaign.getLibrary().getRoot().getLeaves();
        assertEquals(1, built.size());
        assertAlongThePipe(assertInstanceOf(Cylinder2.class, built.get(0)), 0.2);
    }

    @Test
    void aGroupedJobOnALonePipeFailsAndLeavesNeitherCylinderNorRoute(@TempDir Path dir) throws Exception {
        new App();
        Campaign campaign = PipeClouds.savedPipeCampaign(dir, 0.1, -0.5, 0.5);

        // A lone straight pipe gives the grouped job a failed status, and the library stays empty,
        // without even a cylinder.
        assertEquals(Status.DONE_FAIL, runGroupedJob(campaign));
        assertEquals(List.of(), campaign.getLibrary().getRoot().getLeaves());
    }

    @Test
    void aGroupedJobOnAnElbowLaysARouteAlongBothPipesInPlaceOfTheCylinder(@TempDir Path dir) throws Exception {
        new App();
        Campaign campaign = PipeClouds.savedElbowCampaign(dir);

        // On the elbow the grouped job succeeds and leaves a single route item instead of a
        // cylinder.
        assertEquals(Status.DONE_SUCCESS, runGroupedJob(campaign));
        List<Node7> built = campaign.getLibrary().getRoot().getLeaves();
        assertEquals(1, built.size());
        Ranged route = assertInstanceOf(Ranged.class, built.get(0));
        // The points are collected as text only so they can appear in failure messages.
        List<String> points = new ArrayList<>();
        for (int i = 0; i < route.getCount(); i++) {
            points.add(route.getPoint(i, false).toString());
        }
        // Expected trace: point 0 at x about -0.65 on the upright pipe, point 1 lower down that
        // pipe, point 2 at y about 0 at the corner, and point 3 at x about 0.485 near the far end
        // of the first pipe.
        assertEquals(4, route.getCount(), "up the second pipe, to the corner, along the first: " + points);
        assertEquals(-0.65, route.getPoint(0, false).x, 0.02, "starts on the upright pipe: " + points);
        assertTrue(route.getPoint(0, false).y > route.getPoint(1, false).y, "down the upright pipe: " + points);
        assertEquals(0.0, route.getPoint(2, false).y, 0.02, "at the corner: " + points);
        assertEquals(0.485, route.getPoint(3, false).x, 0.02, "ends at the far end of the first pipe: " + points);
    }

    @Test
    void aKnownRadiusBuildsACylinderFollowedToThePipesEnds(@TempDir Path dir) throws Exception {
        new App();
        Campaign campaign = PipeClouds.savedPipeCampaign(dir, 0.1, -0.5, 0.5);
        RouteContext context = new RouteContext(null, false, 0, 0.5);
        // The target at y 0.1 lies on the surface of the 0.1 m pipe, which gives the builder its
        // starting point.
        context.setTarget(new DoublePoint3(0, 0.1, 0), campaign);

        // Because the radius 0.1 is passed in, the check is that the cylinder follows the pipe
        // along most of its 1 m length.
        Cylinder2 item = LayoutBuilder.buildItem(context, null, false, 0, 0.1, true, false,
                campaign.getLibrary().getRoot().getElementBuilder(), null, true, false, false, false, "");

        assertAlongThePipe(item, 0.1);
    }

    @Test
    void aGroupedRoutesSegmentAtAKnownRadiusIsAsThickAsThePipeAndADiameterLong(@TempDir Path dir) throws Exception {
        new App();
        Campaign campaign = PipeClouds.savedPipeCampaign(dir, 0.1, -0.5, 0.5);
        RouteContext context = new RouteContext(null, false, 0, 0.5);
        context.setTarget(new DoublePoint3(0, 0.1, 0), campaign);

        // Asks for a segment from the origin to x 0.4 at radius 0.1; the result is a slice whose
        // length equals the diameter, 0.2, and not the 0.4 between the points.
        Cylinder2 segment = LayoutBuilder.createSegmentItem(new DoublePoint3(0, 0, 0), new DoublePoint3(0.4, 0, 0), 0.1,
                campaign, null, context, null, false, 0, new HashMap<>(), 0, null, "");

        assertEquals(0.2, segment.getDiameter(false), 0.02, "the pipe's diameter");
        assertEquals(1.0, Math.abs(segment.getAxis(false).x), 0.01, "along the pipe");
        assertEquals(0.2, segment.getWidth(false), 0.02, "the slab's depth: a chain of slices");
    }

    @Test
    void aMapJobWithNoPointsEndsFailedAfterDetecting() {
        RenderJob job = mapJob();
        // The first update is the ongoing detection step and the last is the failure, because the
        // empty list leaves nothing to lay out.
        List<BaseJob> heard = run(() -> LayoutBuilder.generateLayout(job, 0, new HashMap<>()));
        assertEquals(Status.ONGOING, heard.get(0).getStatus());
        assertEquals(Status.DONE_FAIL, heard.get(heard.size() - 1).getStatus());
    }

    @Test
    void aStoppedJobFailsWithoutDetecting() {
        RenderJob job = mapJob();
        // A job marked finished beforehand fails at once, giving a single failed update with no
        // detection step.
        job.markFinished();
        List<BaseJob> heard = run(() -> LayoutBuilder.generateLayout(job, 0, new HashMap<>()));
        assertEquals(1, heard.size());
        assertEquals(Status.DONE_FAIL, heard.get(0).getStatus());
    }
}
