/*
 * Writes a marker at (1,2,3) into an in-memory byte buffer and reads it back through the diagram
 * reader. The reader must choose the marker class from the type id and restore the same position.
 * The drag then moves the restored marker, and its bounds are checked as well as its position.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;
import geom.FloatPoint3;

/** The point marker: saved in a project and read back by its type id; a drag moves it and its bounds follow. */
class VertexMarkerTest {

	@Test
	void markerIsReadBackFromTheProjectAndMovedByADrag() throws Exception {
		VertexMarker marker = new VertexMarker();
		marker.setPosition(new FloatPoint3(1f, 2f, 3f), false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The exporter writes into a byte array, so the reader gets exactly the bytes that were
		// written.
		marker.writeNode(new Exporter2().setOutput(new DataOutputStream(bytes)));

		Node7 read = DiagramReader.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null, "", "",
				null);
		assertInstanceOf(VertexMarker.class, read);
		assertEquals(new FloatPoint3(1f, 2f, 3f), read.getPosition());

		VertexMarker moved = (VertexMarker) read;
		// The drag target is given in doubles, while the position holds floats, so (4,5,6)
		// compares equal to FloatPoint3(4,5,6).
		assertTrue(moved.handleDrag(false, null, null, 0, 0, new DoublePoint3(4, 5, 6), true, false));
		assertEquals(new FloatPoint3(4f, 5f, 6f), moved.getPosition());
		// The bounds are in doubles, so their upper corner is compared within 1e-6.
		assertTrue(moved.getBounds().getMax().epsilonEquals(new DoublePoint3(4, 5, 6), 1e-6));
	}
}
