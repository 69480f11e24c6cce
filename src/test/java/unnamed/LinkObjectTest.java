/*
 * Creates a LinkObject through DiagramReader.create, giving it a Transform whose origin marks
 * where it was drawn. It checks that copyFromSelection takes the object's frame from that
 * transform and that ray picking hits only at its marker. It also checks that writing it with
 * Exporter2 and reading it back with DiagramReader.read gives a LinkObject at the same point.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class LinkObjectTest {

	/**
	 * The returned object has no main point yet; copyFromSelection must be called to read the
	 * projector's origin into it.
	 */
	private static LinkObject drawnAt(Campaign campaign, double x, double y, double z) {
		LinkObject link = (LinkObject) DiagramReader.create(LinkObject.typeId, campaign);
		link.projector = new Transform();
		link.projector.setOrigin(new DoublePoint3(x, y, z));
		return link;
	}

	@Test
	void copiesItsFrameFromWhereItWasDrawnAndIsPickedAtItsMarker() {
		LinkObject link = drawnAt(new Campaign("scan", Path.of("link"), false), 1, 2, 3);
		assertNull(link.getMainPoint());

		assertTrue(link.copyFromSelection());

		assertEquals(new FloatPoint3(1, 2, 3), link.getMainPoint());
		// copyFromSelection fills segmentCount main points, one list built from the drawn origin.
		assertEquals(LinkObject.segmentCount, link.getMainPoints().size());
		// A ray from (1, 2, 10) pointing down -z meets the marker near z = 3, the drawn height.
		// The same ray moved to x = 5 misses, so pickNearest returns null.
		Record hit = link.pickNearest(new DoublePoint3(1, 2, 10), new DoubleVector3(0, 0, -1));
		assertNotNull(hit);
		assertTrue(hit.getPoint().z > 2.9 && hit.getPoint().z < 3.1, "hit at " + hit.getPoint());
		assertNull(link.pickNearest(new DoublePoint3(5, 2, 10), new DoubleVector3(0, 0, -1)));
	}

	@Test
	void isReadBackWithItsFrame() throws Exception {
		Campaign campaign = new Campaign("scan", Path.of("link"), false);
		LinkObject link = drawnAt(campaign, 4, 5, 6);
		link.copyFromSelection();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// writeNode writes into the DataOutputStream given to setOutput; those bytes are then fed
		// straight to DiagramReader.read with the same campaign.
		link.writeNode(new Exporter2().setOutput(new DataOutputStream(bytes)));

		Node7 read = DiagramReader.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), campaign,
				"", "1", null);

		assertTrue(read instanceof LinkObject);
		assertEquals(new FloatPoint3(4, 5, 6), ((LinkObject) read).getMainPoint());
	}
}
