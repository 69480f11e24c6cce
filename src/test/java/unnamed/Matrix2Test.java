/*
 * Parses a small XML scan prototype into an E57 Header with range, azimuth, elevation and
 * intensity fields. It fills a Matrix2 holding two records and checks that readVector turns a
 * spherical record into Cartesian x, y and z.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** Job: hold the decoded points of an E57 scan by field name and turn a record into a position (Matrix2, Header). */
class Matrix2Test {

	private static Header header() throws Exception {
		String xml = "<vectorChild><name>scan</name><points><prototype><sphericalRange/><sphericalAzimuth/>"
				+ "<sphericalElevation/><intensity/></prototype></points></vectorChild>";
		Element scan = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		return new Header(null, scan);
	}

	@Test
	void sphericalRecordBecomesACartesianPosition() throws Exception {
		// values is indexed [field][record] with fields in prototype order: 0 range, 1 azimuth, 2
		// elevation, 3 intensity.
		Matrix2 table = new Matrix2(header(), 2);
		table.values[0][1] = 2;
		table.values[1][1] = Math.PI / 2;
		table.values[2][1] = 0;
		table.values[3][1] = 0.25;

		TreeLoader.Progress position = new TreeLoader.Progress(0, 0, 0);
		// Record 1 has range 2, azimuth π/2 and elevation 0, giving x = 2·cos0·cos(π/2) = 0, y =
		// 2·cos0·sin(π/2) = 2 and z = 2·sin0 = 0.
		table.readVector(1, new int[] {0, 1, 2}, false, position);
		assertEquals(0, position.x, 1e-9);
		assertEquals(2, position.y, 1e-9);
		assertEquals(0, position.z, 1e-9);
		assertEquals(0.25, table.getValue(1, "intensity").doubleValue());

		table.values[2][0] = Math.PI / 2;
		table.values[0][0] = 3;
		// Record 0 has elevation π/2 and range 3, putting the point straight up: z = 3·sin(π/2) =
		// 3. The same position object is refilled by this call.
		table.readVector(0, new int[] {0, 1, 2}, false, position);
		assertEquals(3, position.z, 1e-9);
	}
}
