/*
 * Tests an item node's property access: setAttribute returns whether a value was accepted, and
 * getAttribute reads it back. A value is accepted only if its type suits the property, and the
 * name cannot be changed through this path.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import geom.DoubleVector3;
import geom.FloatPoint3;

class ItemNodeTest {

    @Test
    void editedPropertiesReachTheItemAndUnknownOnesAreRefused() {
        ItemNode item = new ItemNode(new Transform(), null, Node4.LOCAL, "Anchor", null);

        assertTrue(item.setAttribute(GeometryProperty.CENTER, new FloatPoint3(1, 2, 3), false));
        assertEquals(new FloatPoint3(1, 2, 3), item.getAttribute(GeometryProperty.CENTER));
        assertTrue(item.setAttribute(CommonProperty.COMMENT, "north corner", false));
        assertEquals("north corner", item.getAttribute(CommonProperty.COMMENT));
        assertEquals("Anchor", item.getAttribute(CommonProperty.NAME));

        // the name is not edited through properties, nor a centre given as text
        assertFalse(item.setAttribute(CommonProperty.NAME, "Other", false));
        // A string is refused for the centre, which takes a FloatPoint3.
        assertFalse(item.setAttribute(GeometryProperty.CENTER, "1 2 3", false));
        assertEquals("Anchor", item.getName());

        // items are the same entry when name, parent and owner agree
        assertEquals(item, new ItemNode(new Transform(), null, Node4.LOCAL, "Anchor", "other value"));
        assertNotEquals(item, new ItemNode(new Transform(), null, Node4.LOCAL, "Target", null));
    }

    @Test
    void eulerAnglesTurnTheItem() {
        ItemNode item = new ItemNode(new Transform(), null, Node4.LOCAL, "Anchor", null);

        assertTrue(item.setAttribute(GeometryProperty.EULER_ANGLES, new DoubleVector3(0, 0, 0.5), false));
        // The z component, 0.5, reads back within 1e-6.
        assertEquals(0.5, item.getEulerAngles().z, 1e-6);
    }
}
