package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geom.FloatPoint3;

/**
 * Job: the route tool takes four picks on a scanned pipe in the session's campaign, fits the sphere through them to the
 * campaign's point cloud and files it into that campaign's library.
 */
class RouteToolTest {

	@Test
	void fourPicksOnAPipeGiveTheRoutesSphere(@TempDir Path dir) throws Exception {
		new App();
		Campaign campaign = PipeClouds.savedPipeCampaign(dir, 0.1, -0.5, 0.5);
		Session.getInstance().setLastCampaign(campaign);
		Library library = campaign.getLibrary();
		// A second campaign's library is made later, so the route must go to the session's last
		// campaign and not to the newest library.
		new Campaign("B", dir.resolve("B"), false).getLibrary(); // another campaign's library, made later
		RouteTool tool = new RouteTool();
		CompletableFuture<Object> routed = new CompletableFuture<>();
		// The callback gets the finished route; the future lets the test wait for the fit, which
		// may finish on another thread.
		Session.getInstance().startAction(tool, null, route -> {
			routed.complete(route);
			return Outcome.SUCCESS;
		});
		// four points of the pipe's wall, each 0.1414 from the origin: the sphere through them
		for (double[] p : new double[][] { { -0.1, 0.1, 0 }, { -0.1, 0, 0.1 }, { 0.1, -0.1, 0 }, { 0.1, 0, 0.1 } }) {
			// Each of the four picks must be accepted by the tool.
			assertTrue(tool.select(new Hit(new SamplePoint(p[0], p[1], p[2]), EventType4.MOUSE_CLICK)));
		}

		// The test fails with a timeout if the callback does not arrive within 20 seconds.
		SphereObject route = assertInstanceOf(SphereObject.class, routed.get(20, TimeUnit.SECONDS));
		FloatPoint3 centre = route.getPosition();
		assertEquals(0, Math.hypot(centre.y, centre.z), 1e-3, "on the pipe's axis");
		// The radius is sqrt(0.1² + 0.1²) = sqrt(0.02), about 0.1414.
		assertEquals(Math.sqrt(0.02), route.getRadius(false), 1e-3);
		assertSame(library.getDefaultDocument(), route.getDocument(), "filed into its campaign's library");
		assertTrue(Library.contains(route.getDocument()), "in the current library");
	}
}
