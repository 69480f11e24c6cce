/*
 * Registers a campaign with stations at x = 10 and x = -10, each with an item list of its own
 * name, in the shared AppContext4. It checks that FeatureResolver.resolveLocal returns the list of
 * the nearer station for a position and null for a null position.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;

/** The node at a 3D position is the item list of the nearest station of the open projects. */
class FeatureResolverTest {

    @Test
    void findsTheListOfTheNearestStationAcrossTheOpenProjects() {
        Campaign site = new Campaign("site", Path.of("site"), false);
        Candidate north = new Candidate(null, "north", true);
        north.setPosition(new DoublePoint3(10, 0, 0));
        Candidate south = new Candidate(null, "south", true);
        south.setPosition(new DoublePoint3(-10, 0, 0));
        site.getContext().addCandidate(north);
        site.getContext().addCandidate(south);
        ItemList2 northList = site.getContext().createItemList("north");
        site.getContext().createItemList("south");
        AppContext4.current().add(site);
        try {
            // (9, 1, 0) lies about 1.41 from north and about 19.03 from south, so north's list is
            // returned.
            assertSame(northList, FeatureResolver.resolveLocal(new TreeLoader.Progress(9, 1, 0)));
            assertNull(FeatureResolver.resolveLocal(null));
        } finally {
            AppContext4.current().remove(site);
        }
    }
}
