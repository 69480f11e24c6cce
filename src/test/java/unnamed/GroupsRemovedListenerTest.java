/*
 * Checks that a registry passes a GROUPS_REMOVED event to a registered target, and that the target
 * reacts only when the event's element was created under the same group as its own element. An
 * element under another group leaves the target as it is. An element under its own group marks the
 * target deleted and clears its parentNode.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A registered target is marked deleted and detached only when the removed group is its own parent. */
class GroupsRemovedListenerTest {

    @Test
    void removingTheTargetsGroupMarksItDeletedAndOtherGroupsLeaveIt() {
        ElementBuilder group = ElementBuilder.create(null, false, null, null, new Document3());
        ElementBuilder other = ElementBuilder.create(null, false, null, null, new Document3());
        Target3 target = new Target3(ElementBuilder.create(group, false, null, null, new Document3()));
        Registry2 registry = new Registry2();
        registry.register("t", target);

        registry.fireEvent(new EventWrapper2(ChangeKind.GROUPS_REMOVED,
                ElementBuilder.create(other, false, null, null, new Document3()), null));
        assertFalse(target.isDeleted());

        // This is a fresh element under the same group, not the target's own element, and it still
        // marks the target deleted.
        registry.fireEvent(new EventWrapper2(ChangeKind.GROUPS_REMOVED,
                ElementBuilder.create(group, false, null, null, new Document3()), null));
        assertTrue(target.isDeleted());
        assertNull(target.parentNode);
    }
}
