/*
 * Checks Pose through its static builder fromVectors, which turns a Rodrigues vector into a
 * rotation and composes it with a scale and a translation. Each test then reads translation,
 * confidence, stability or the flattened matrix back from the Pose.
 */
package app.calib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opencv.core.Mat;

import geom.Matrix4;

/** A calibrated pose with its quality data, built from OpenCV rotation and translation vectors. */
class PoseTest {

    @BeforeAll
    static void loadOpenCv() {
        nu.pattern.OpenCV.loadLocally();
    }

    @Test
    void poseFromVectorsGivesScaledRotationTranslationAndConfidence() {
        // A zero rotation vector gives the identity, so the top-left block is 2 times identity and
        // column 3 holds 1, 2, 2, whose norm is sqrt(1 + 4 + 4) = 3.
        Mat m = Pose.fromVectors(2.0, new double[] {0, 0, 0}, new double[] {1, 2, 2});
        Pose score = new Pose(m, 30);
        assertArrayEquals(new double[] {1, 2, 2}, score.getTranslation(), 1e-9);
        assertEquals(3.0, score.translationNorm(), 1e-9);
        // confidence is count / (2 + ||t||), here 30 / (2 + 3) = 6.
        assertEquals(30f / 5f, score.confidence(), 1e-6);
        assertTrue(score.isWellSupported());

        Matrix4 t = score.toTransform();
        assertEquals(2.0, t.m00, 1e-9);
        assertEquals(2.0, t.m11, 1e-9);
        assertEquals(1.0, t.m03, 1e-9);
        assertEquals(2.0, t.m23, 1e-9);
    }

    @Test
    void tooFewInliersHaveNoConfidence() {
        Pose score = new Pose(Pose.fromVectors(1.0, new double[] {0, 0, 0}, new double[] {0, 0, 0}), 0);
        assertEquals(-1f, score.confidence());
        assertFalse(score.hasCountAtLeast(1));
    }

    @Test
    void poseIsStableOnlyWhenTheUpAxisStaysUp() {
        Mat yaw = Pose.fromVectors(1.0, new double[] {0, Math.PI / 2, 0}, new double[] {0, 0, 0});
        Mat roll = Pose.fromVectors(1.0, new double[] {Math.PI / 2, 0, 0}, new double[] {0, 0, 0});
        // A quarter turn about y leaves row 1 as (0, 1, 0), so m11 equals its row norm and passes
        // 0.9. A quarter turn about x makes row 1 (0, 0, -1), so m11 is 0 and fails.
        assertTrue(new Pose(yaw, 40).isStable(25, 0.9));
        assertFalse(new Pose(yaw, 10).isStable(25, 0.9));
        assertFalse(new Pose(roll, 40).isStable(25, 0.9));
    }

    @Test
    void matrixListsItsSixteenValuesRowByRow() {
        Pose score = new Pose(Pose.fromVectors(1.0, new double[] {0, 0, 0}, new double[] {1, 2, 3}), 30);
        // compose leaves the bottom row zero, so the last four values are all 0.0 rather than 0,
        // 0, 0, 1.
        assertEquals(List.of(1.0, 0.0, 0.0, 1.0, 0.0, 1.0, 0.0, 2.0, 0.0, 0.0, 1.0, 3.0, 0.0, 0.0, 0.0, 0.0),
                score.toDoubleList());
    }
}
