package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.Test;

import geom.FloatPoint3;
import geom.Matrix42;

/** An animation track: each keyframe is linked to the one before it, its duration set by the slower motion. */
class TrailTest {

	private static AnimationKeyframe keyframe(Matrix42 transform) {
		AnimationKeyframe k = new AnimationKeyframe();
		k.setTransform(transform);
		k.setTranslation(new FloatPoint3(1, 0, 0));
		return k;
	}

	@Test
	void linkedKeyframesTakeDurationFromRotationOrTranslation() {
		Matrix42 quarterTurn = new Matrix42();
		quarterTurn.rotZ(Math.PI / 2);
		Matrix42 shift = new Matrix42();
		shift.setTranslation(new Vector3d(5, 0, 0));

		Trail trail = new Trail();
		trail.setSegments(new java.util.ArrayList<>(List.of(keyframe(new Matrix42()), keyframe(quarterTurn), keyframe(shift))));
		// Durations come out in milliseconds: 3000 for the turn and about 4123 for the 4.12 move
		// at one unit a second.
		trail.linkSegments(true);

		// 90 degrees at 30 degrees a second beats the 1.41 move of the point
		assertEquals(3000, trail.segmentAt(1).getDuration(), 1);
		assertEquals(true, trail.segmentAt(1).isAnimated());
		// linked to the turned keyframe: its point moves by (4, -1, 0), 4.12 units, which beats the quarter turn back
		assertEquals((int) (Math.sqrt(17) * 1000), trail.segmentAt(2).getDuration(), 1);
		// Linking keeps all three keyframes.
		assertEquals(3, trail.segmentCount());
	}
}
