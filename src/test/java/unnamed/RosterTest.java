/*
 * Loads two trips that share a segment into a Roster and checks its tree: one child per trip, each
 * owner value an Item5 linking back to the trip and the roster. findTripsFor must return every
 * trip containing a segment, in load order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

class RosterTest {

    @Test
    void outlineTreeHoldsOneRowPerTripAndTripsAreFoundBySegment() {
        Tag2 morning = new Tag2();
        Tag2 evening = new Tag2();
        ActivityItem shared = new ActivityItem();
        ActivityItem late = new ActivityItem();
        morning.getSegments().add(shared);
        evening.getSegments().add(shared);
        evening.getSegments().add(late);

        Roster roster = new Roster(null);
        roster.loadTrips(List.of(morning, evening));
        SceneNode tree = roster.toTree();

        assertEquals(2, tree.getChildren().size());
        Item5 second = (Item5) tree.getChildren().get(1).getOwner().getValue();
        assertSame(evening, second.getTrip());
        assertSame(roster, second.getRoster());
        assertEquals(List.of(morning, evening), roster.findTripsFor(shared));
        assertEquals(List.of(evening), roster.findTripsFor(late));

        // Loading again replaces the earlier trips rather than adding to them, so the tree then
        // has one child.
        roster.loadTrips(List.of(morning));
        assertEquals(1, roster.toTree().getChildren().size());
    }
}
