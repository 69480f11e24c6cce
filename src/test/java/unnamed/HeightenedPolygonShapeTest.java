/*
 * Checks that the height set on a polygon shape turns it into a solid, and that the node written
 * out reads back as the same kind with the same volume. refresh is called after the height is set,
 * so the volume and the top-cap vertices checked below reflect that height.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import geom.FloatPoint3;

/** The extruded polygon: its height sets its volume and top cap, and a project reads it back with both. */
class HeightenedPolygonShapeTest {

	@Test
	void heightMakesTheSolidAndIsReadBackFromTheProject() throws Exception {
		HeightenedPolygonShape shape = new HeightenedPolygonShape();
		shape.setPoints(List.of(new FloatPoint3(0f, 0f, 0f), new FloatPoint3(2f, 0f, 0f), new FloatPoint3(2f, 1f, 0f),
				new FloatPoint3(0f, 1f, 0f)));
		shape.setProperty(MeasureKey.HEIGHT, new Measurement<>(LengthUnit.METRE, 3.0), false);
		shape.refresh();
		// A 2 by 1 footprint with a height of 3 metres gives 2 * 1 * 3 = 6.
		assertEquals(6.0, shape.getVolume(), 1e-6);
		// Four base corners plus four top corners make eight points. Vertex 4 lies at a height of
		// 3 in absolute value.
		assertEquals(8, shape.getPointCount());
		assertEquals(3f, Math.abs(shape.vertexAt(4, true).z), 1e-6);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		shape.writeNode(new Exporter2().setOutput(new DataOutputStream(bytes)));
		// DiagramReader turns the bytes that Exporter2 wrote back into a node, so the round trip
		// covers both the shape's type and its height.
		Node7 read = DiagramReader.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null, "", "",
				null);
		assertInstanceOf(HeightenedPolygonShape.class, read);
		assertEquals(6.0, ((HeightenedPolygonShape) read).getVolume(), 1e-6);
	}
}
