/*
 * Checks how a CalibrationPoint handles altitude properties. The maximum and minimum go to its
 * page's size range, the current altitude is read back through getTime, and values that are not
 * lengths are refused. RESTORE must bring the current altitude back to its value at the last
 * updateState, and RECALC must leave a stored altitude unchanged.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CalibrationPointTest {

    @Test
    void altitudesSetTheLevelsRangeAndItsAltitude() {
        Page page = new Page();
        CalibrationPoint level = new CalibrationPoint(null, "level 1", page);

        // The updates run in the order maximum, minimum, current, and the current value 3.5 lies
        // inside the 2.0..6.0 range set before it.
        level.updateProperty(CalibrationPointKey.MAXIMAL_ALTITUDE, new Measurement<>(LengthUnit.METRE, 6.0), false);
        level.updateProperty(CalibrationPointKey.MINIMAL_ALTITUDE, new Measurement<>(LengthUnit.METRE, 2.0), false);
        level.updateProperty(CalibrationPointKey.CURRENT_ALTITUDE, new Measurement<>(LengthUnit.METRE, 3.5), false);

        assertEquals(6.0, page.getSize().getMax(), 1e-9);
        assertEquals(2.0, page.getSize().getMin(), 1e-9);
        assertEquals(3.5, level.getTime(), 1e-9);
        // A String in place of a Measurement must make updateProperty return false.
        assertFalse(level.updateProperty(CalibrationPointKey.CURRENT_ALTITUDE, "high", false), "only a length is taken");
    }

    @Test
    void restoreTakesBackTheValuesKeptAtTheLastRecalculation() {
        CalibrationPoint level = new CalibrationPoint(null, "level 1", new Page());
        level.updateProperty(CalibrationPointKey.CURRENT_ALTITUDE, new Measurement<>(LengthUnit.METRE, 1.0), false);
        // Records the 1.0 altitude as the value RESTORE goes back to; the 4.0 set afterwards is
        // not recorded.
        level.updateState(false);
        level.updateProperty(CalibrationPointKey.CURRENT_ALTITUDE, new Measurement<>(LengthUnit.METRE, 4.0), false);

        assertTrue(level.updateProperty(CalibrationPointKey.RESTORE, null, false));

        assertEquals(1.0, level.getTime(), 1e-9);
    }

    @Test
    void recalculationKeepsTheAltitudeValues() {
        CalibrationPoint level = new CalibrationPoint(null, "level 1", new Page());
        Measurement<LengthUnit> altitude = new Measurement<>(LengthUnit.METRE, 2.0);
        level.setValue(CalibrationPointKey.MINIMAL_ALTITUDE, altitude);

        level.updateProperty(CalibrationPointKey.RECALC, null, false);

        // assertEquals uses equals, so the stored measurement must still compare equal to the 2.0
        // metre value after RECALC.
        assertEquals(altitude, level.valueFor(CalibrationPointKey.MINIMAL_ALTITUDE));
    }
}
