/*
 * Tests ImageFeatures.detect on a dark three-channel image with five lighter grey boxes. The
 * stored image comes out with one channel and is stretched so the boxes reach 255. SIFT finds at
 * least four keypoints, with one 128-wide descriptor per keypoint.
 */
package app.calib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.features2d.SIFT;
import org.opencv.imgproc.Imgproc;

class ImageFeaturesTest {

	@Test
	void detectsSiftFeaturesOnAStretchedGreyImage() {
		CalibUtils.getFlags(); // loads OpenCV
		Mat image = new Mat(200, 200, CvType.CV_8UC3, new Scalar(20, 20, 20));
		// Each box is 25 wide and 40 tall and steps 35 right and 20 down from the last; a
		// thickness of -1 fills it with value 60 on a background of 20.
		for (int i = 0; i < 5; i++) {
			Imgproc.rectangle(image, new Point(20 + 35 * i, 30 + 20 * i), new Point(45 + 35 * i, 70 + 20 * i),
					new Scalar(60, 60, 60), -1);
		}
		ImageFeatures features = new ImageFeatures();
		features.detect(image, SIFT.create(), 95);

		assertEquals(1, features.image.channels());
		assertEquals(255.0, org.opencv.core.Core.minMaxLoc(features.image).maxVal, "the bright boxes are stretched to white");
		assertTrue(features.keypoints.rows() >= 4, "corners of the boxes");
		assertEquals(features.keypoints.rows(), features.descriptors.rows());
		assertEquals(128, features.descriptors.cols());
	}
}
