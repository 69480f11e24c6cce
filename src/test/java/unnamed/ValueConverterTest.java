/*
 * A new ValueConverter gives the axes U, V and W the primary, secondary and tertiary statuses, in
 * enum order. assign gives an axis a status and returns the ordinal of the axis that held that
 * status, which then takes the first axis's old status.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Precedence of the axes of the axis-matrix editor: choosing a status for one axis swaps it with another. */
class ValueConverterTest {

    @Test
    void assigningATakenStatusSwapsTheTwoAxes() {
        ValueConverter converter = new ValueConverter();

        // W was tertiary and U held primary, so U becomes tertiary and the order becomes W, V, U.
        int other = converter.assign(AxisKind.W, AxisStatus.PRIMARY);

        assertEquals(AxisKind.U.ordinal(), other, "the axis that was primary is reported");
        assertEquals(AxisStatus.PRIMARY, converter.statusOf(AxisKind.W));
        assertEquals(AxisStatus.TERTIARY, converter.statusAt(other));
        assertArrayEquals(new AxisKind[] {AxisKind.W, AxisKind.V, AxisKind.U}, converter.getOrder());
    }

    @Test
    void assigningTheOwnStatusChangesNothing() {
        ValueConverter converter = new ValueConverter();

        // V is already secondary, so assign returns V's own ordinal and the order stays as it was.
        assertEquals(AxisKind.V.ordinal(), converter.assign(AxisKind.V, AxisStatus.SECONDARY));
        assertArrayEquals(AxisKind.values(), converter.getOrder());
    }
}
