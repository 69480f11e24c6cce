/*
 * Checks PropertyType.accepts for scalar, list and tuple types, supports for the tuple dimension a
 * type takes, and getUnit for two tuple types.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple3d;
import org.junit.jupiter.api.Test;

/** Which values a property type takes (editors store only accepted values) and how it is laid out. */
class PropertyTypeTest {

    @Test
    void scalarTypesCheckTheirValues() {
        assertTrue(PropertyType.BOOLEAN.accepts(Boolean.TRUE));
        assertFalse(PropertyType.BOOLEAN.accepts("true"));
        assertTrue(PropertyType.LENGTH.accepts(2.5));
        // LENGTH takes text that parses as a number once the surrounding spaces are ignored; "two"
        // does not parse, so it is refused.
        assertTrue(PropertyType.LENGTH.accepts(" 2.5 "), "typed numbers are taken");
        assertFalse(PropertyType.LENGTH.accepts("two"));
        assertTrue(PropertyType.STRING_LOG.accepts("line"));
        // A list type refuses a lone string but takes a List holding it.
        assertFalse(PropertyType.GENERIC_LIST.accepts("one"));
        assertTrue(PropertyType.GENERIC_LIST.accepts(List.of("one")));
        assertTrue(PropertyType.ANGLE.accepts(null), "a cleared value is always taken");
    }

    @Test
    void tupleTypesTellTheirDimension() {
        // A three-component position supports Tuple3d but not Tuple2d, while the two-component
        // integer tuple supports Tuple2d.
        assertTrue(PropertyType.POSITION3.supports(Tuple3d.class));
        assertFalse(PropertyType.POSITION3.supports(Tuple2d.class));
        assertTrue(PropertyType.TUPLE2_INT.supports(Tuple2d.class));
        assertFalse(PropertyType.STRING.supports(Tuple3d.class));
        // Point3d is a Tuple3d, so the 3D displacement type accepts it.
        assertTrue(PropertyType.DISPLACEMENT3.accepts(new Point3d(1, 2, 3)));
        // The unit follows the quantity, not the tuple form: the angle triple reports ANGLE and
        // the 2D displacement reports LENGTH.
        assertEquals(Unit.ANGLE, PropertyType.ANGLE3_INVARIANT.getUnit());
        assertEquals(Unit.LENGTH, PropertyType.DISPLACEMENT2_LITERAL.getUnit());
    }
}
