/*
 * Exercises the static UnitSettings together with the Widget constants. Changes to the exponent
 * and unit reach an observer registered for LENGTH and change how values are formatted. A widget
 * refuses a unit of another dimension. Values convert to the widget's unit, units are found by
 * name, and the system report lists the unitless SCALE widget. Units and exponents are static, so
 * restore sets LENGTH back to metres, clears its exponent and sets the default exponent to 2.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The application-wide unit settings: units and exponents per widget, observers, conversions. */
class UnitSettingsTest {

    @AfterEach
    void restore() {
        Widget.LENGTH.setUnit(LengthUnit.METRE, false);
        UnitSettings.setExponent(Widget.LENGTH, null);
        UnitSettings.setDefaultExponent(2);
    }

    @Test
    void exponentAndUnitChangesReachTheWidgetsObserversAndItsFormat() {
        // Locale.ROOT fixes a dot as the decimal separator, so the expected strings do not depend
        // on the machine's locale.
        UnitSettings.setLocale(Locale.ROOT);
        List<Object> seen = new ArrayList<>();
        Observer observer = (source, widget) -> seen.add(widget);
        UnitSettings.addObserverToUnits(observer, Widget.LENGTH);
        try {
            // The exponent change and the unit change each notify the observer once, with the
            // widget as the argument.
            UnitSettings.setExponent(Widget.LENGTH, 3);
            assertTrue(Widget.LENGTH.setUnit(LengthUnit.CENTIMETER, true));
            assertEquals(List.of(Widget.LENGTH, Widget.LENGTH), seen);
            // 1.234 m is 123.4 cm. With true the value shows the widget's exponent of 3 digits,
            // 123.400; with false the trailing zeros are dropped.
            assertEquals("123.400 cm", UnitSettings.formatValue(1.234, Dimension2.LENGTH, true));
            assertEquals("123.4 cm", UnitSettings.formatValue(1.234, Dimension2.LENGTH, false));
        } finally {
            UnitSettings.removeObserverFromAll(observer);
        }
    }

    @Test
    void aWidgetTakesOnlyUnitsOfItsDimension() {
        // An area unit is refused for the length widget, which keeps its metre unit.
        assertFalse(Widget.LENGTH.setUnit(AreaUnit.METRE2, true));
        assertSame(LengthUnit.METRE, Widget.LENGTH.getUnit());
        assertEquals(Dimension2.SURFACE, Widget.SURFACE.getDimension());
        assertEquals(Widget.LENGTH_SMALL, PropertyType.LENGTH_SMALL.getWidget());
        assertEquals(Widget.LENGTH, PropertyType.PIPE_DIAM.getWidget());
    }

    @Test
    void valuesConvertToTheWidgetsUnitAndUnitsAreFoundByName() {
        Widget.LENGTH.setUnit(LengthUnit.CENTIMETER, false);
        // 2.5 m converts to 250 in the widget's centimetre unit.
        assertEquals(250, UnitSettings.convertUnitTo(LengthUnit.METRE, 2.5, Widget.LENGTH).getValue(), 1e-9);
        assertEquals(LengthUnit.INCH, UnitSettings.findUnit("INCH").getUnit());
        // cm is found among the length units but not among the volume units, where the lookup
        // gives null.
        assertEquals(LengthUnit.CENTIMETER, UnitSettings.findUnitInCategory("cm", Dimension2.LENGTH).getUnit());
        assertNull(UnitSettings.findUnitInCategory("cm", Dimension2.VOLUME));
        // widgets without a dimension show two more digits than the default
        assertEquals(4, UnitSettings.getExponentOrDefault(Widget.SCALE));
    }

    /** The system report's unit section names every widget's unit, the unitless scale's too. */
    @Test
    void theUnitsReportWritesTheScaleWidget() {
        StringWriter text = new StringWriter();
        new Reporter2(SystemInfo.getInstance()).writeTo(new PrintWriter(text));
        // Looks for a report line that names SCALE and ends with =NONE; on failure the message
        // supplier prints the whole report.
        assertTrue(text.toString().lines().anyMatch(l -> l.contains("SCALE") && l.endsWith("=NONE")), text::toString);
    }
}
