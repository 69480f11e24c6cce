package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Property tables of shapes: values are written in French, lengths in metres, and a decimal comma is quoted for the table. */
class ReportExporterTest {

	/**
	 * Values go into a shared table keyed by property: a plain count stays bare, and a decimal
	 * gets a comma and quotes.
	 */
	@Test
	void valuesAreFormattedInFrenchWithLengthsInMetres() {
		Map<PropertyKey, String> table = new HashMap<>();
		ReportExporter.putFormattedValue(ShapeKey.NUM_POINTS, 4, table);
		ReportExporter.putFormattedValue(MeasureKey.HEIGHT, 2.25, table);
		// 150 centimetres come out as "1,5 m": a Measurement is converted to metres and keeps its
		// unit, while a plain double gets none.
		ReportExporter.putFormattedValue(MeasureKey.VOLUME, new Measurement<>(LengthUnit.CENTIMETER, 150.0), table);
		assertEquals("4", table.get(ShapeKey.NUM_POINTS));
		assertEquals("\"2,25\"", table.get(MeasureKey.HEIGHT));
		assertEquals("\"1,5 m\"", table.get(MeasureKey.VOLUME));
	}
}
