/*
 * Builds a Track from two pixels on a grid 8 columns wide, writes it, and reads the stream field
 * by field: the label twice, the point count, a longitude and latitude float pair per point, and
 * the quality ordinal. It then reads the bytes into a new Track and requires that writing it again
 * gives the same bytes. The second test fills a Rotor's four slots, rotates them by a Candidate's
 * angle and checks the first longitude written.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import geom.IntPoint;

/** A globe outline: pixel grid converted to lon/lat, written to and read back from the project. */
class TrackTest {

	/**
	 * Serializes a track into a byte array with both string arguments empty, so both tests check
	 * the layout that these arguments produce.
	 */
	private static byte[] written(Track track) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		track.write(new DataOutputStream(bytes), "", "");
		return bytes.toByteArray();
	}

	@Test
	void gridPixelsBecomeLonLatAndSurviveWriteAndRead() throws Exception {
		Track track = new Track();
		// By the rule in the rotor test's comment, lon = (8 - x - 1) * 2π / 8: x 1 gives 6 * π / 4
		// = 3π/2 and x 7 gives 0, the longitudes read below.
		track.loadGrid(List.of(new IntPoint(1, 1), new IntPoint(7, 2)), 8, null);
		track.setLabel("outline");
		track.setQuality(LocQuality.LOC_QUALITY_HIGH);
		byte[] bytes = written(track);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		assertEquals("outline", in.readUTF());
		assertEquals("outline", in.readUTF());
		assertEquals(2, in.readInt());
		assertEquals(3 * Math.PI / 2, in.readFloat(), 1e-6);
		assertEquals(Math.PI / 4, in.readFloat(), 1e-6);
		assertEquals(0, in.readFloat(), 1e-6);
		assertEquals(0, in.readFloat(), 1e-6);
		assertEquals(LocQuality.LOC_QUALITY_HIGH.ordinal(), in.readInt());

		// The round trip: reading the written bytes and writing them again must give the same
		// bytes, so read and write agree on every field.
		Track copy = new Track();
		copy.read(new DataInputStream(new ByteArrayInputStream(bytes)), "", "", null);
		assertEquals(LocQuality.LOC_QUALITY_HIGH, copy.getQuality());
		assertArrayEquals(bytes, written(copy));
	}

	@Test
	void rotorShiftsTheOutlineByThePlanetAngle() throws Exception {
		Rotor rotor = new Rotor();
		// Slot i gets x = 2i and y = 2, which puts the four points at columns 0, 2, 4 and 6 of row
		// 2.
		for (int i = 0; i < 4; i++) {
			rotor.setSlotX(i, Integer.toString(2 * i));
			rotor.setSlotY(i, "2");
		}
		Candidate planet = new Candidate();
		planet.setAngle(Math.PI / 2, false);
		Track track = rotor.rotate(true, planet, 8);
		track.setLabel("outline");
		track.setQuality(LocQuality.LOC_QUALITY_LOW);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(written(track)));
		in.readUTF();
		in.readUTF();
		assertEquals(4, in.readInt());
		// angle 90 degrees: a shift of three quarters of the 8 columns, x 0 -> 6, lon = (8 - 6 - 1) * 2 pi / 8
		assertEquals(Math.PI / 4, in.readFloat(), 1e-6);
	}
}
