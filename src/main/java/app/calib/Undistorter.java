/*
 * Converts detected key points into undistorted image coordinates for a camera described by a
 * CameraModel, and maps panoramic points onto pinhole-style coordinates. Key points are turned
 * into an array on first access and cached, so later index lookups reuse it. undistortPoints picks
 * OpenCV's fisheye or standard undistortion by projection type. It targets a camera matrix that is
 * built on the first non-empty call from the requested focal length and then kept. toPanoramicRays
 * handles panoramic models, and estimateImageSize derives a side length from the principal point.
 */
package app.calib;

import java.util.ArrayList;
import java.util.List;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;

public class Undistorter {
	
	MatOfKeyPoint keyPoints;
	/**
	 * Array form of keyPoints, filled by the first getter that needs it and never reset
	 * afterwards.
	 */
	KeyPoint[] pointArray;
	// calibration and projection type of the camera
	CameraModel model;
	
	// lazily built camera matrix with the target focal length on its diagonal
	Mat cameraMatrix;
	
	/**
	 * Uses a CameraModel made by its no-argument constructor.
	 */
	Undistorter(MatOfKeyPoint keyPoints) {
		this.keyPoints = keyPoints;
		pointArray = null;
		model = new CameraModel();
		cameraMatrix = null;
	}
	
	Undistorter(MatOfKeyPoint keyPoints, CameraModel model) {
		this.keyPoints = keyPoints;
		pointArray = null;
		cameraMatrix = null;
		this.model = model;
	}
	
	MatOfKeyPoint getKeyPoints() {
		return keyPoints;
	}
	
	KeyPoint[] getPointArray() {
		
		if (pointArray == null) {
			pointArray = keyPoints.toArray();
		}
		
		return pointArray;
	}
	
	Point getPoint(int i) {
		if (pointArray == null) {
			pointArray = keyPoints.toArray();
		}
		
		return pointArray[i].pt;
	}
	
	/**
	 * Divides by the principal point (cx, cy) rather than by an image size, so with cx=960 and
	 * cy=480 the point (480, 240) becomes (0.5, 0.5).
	 */
	Point getNormalizedPoint(int i) {
		
		assert model.projectionType == ProjectionType.PANORAMIC;
		
		Size sz = new Size(model.intrinsicMatrix.get(0,2)[0],
				model.intrinsicMatrix.get(1,2)[0]);
		
		return getScaledPoint(i,sz);
	}
	
	Point getScaledPoint(int i, Size sz) {
		
		if (pointArray == null) {
			pointArray = keyPoints.toArray();
		}
		
		Point pt = new Point();
		pt.x = pointArray[i].pt.x / sz.width;
		pt.y = pointArray[i].pt.y / sz.height;
		
		return pt;
	}
	
	MatOfPoint2f undistortKeyPoints(float f) {
		
		// form list of points
		List<Point> pointList = new ArrayList<Point>();
		for(KeyPoint kp : keyPoints.toArray()) {
			pointList.add(kp.pt);
		}
		
		return undistortPoints(pointList,f);
	}
	
	MatOfPoint2f undistortPoints(List<Point> pointList, float focal) {
		
		MatOfPoint2f distortedPts =  new MatOfPoint2f();
		distortedPts.fromList(pointList);
		
		MatOfPoint2f undistortedPts = new MatOfPoint2f();
		// An empty list returns before the camera matrix is built, so the focal length of a later
		// call sets it.
		if (pointList.size() <= 0) return undistortedPts;
		
		// target camera matrix, built once for the requested focal length
		if (cameraMatrix == null) {
			
			// The principal point stays at zero, so output coordinates are centred on the origin
			// rather than on an image centre.
			cameraMatrix = Mat.eye(3, 3, CvType.CV_32FC1);
			
			cameraMatrix.put(0, 0, focal);
			cameraMatrix.put(1, 1, focal);
			
		} else {
			// Later calls must pass the same focal length as the first non-empty call, because the
			// cached matrix is reused as it is.
			assert cameraMatrix.get(0,0)[0] == focal;
			assert cameraMatrix.get(1,1)[0] == focal;
			
		}
		
		// points of a 1000 focal length pinhole camera are returned as they are
		
		if (model.projectionType == ProjectionType.PINHOLE1000 &&
				focal == 1000)
			return distortedPts;
			
		// undistorts to the target focal length
		if (model.projectionType == ProjectionType.FISHEYE) {
			Calib3d.fisheye_undistortPoints(distortedPts, undistortedPts,
					model.intrinsicMatrix, model.distortion,
					new Mat(), cameraMatrix);
			return undistortedPts;
		}
		
		if (model.projectionType == ProjectionType.RADIAL) {
			Calib3d.undistortPoints(distortedPts, undistortedPts,
					model.intrinsicMatrix, model.distortion,
					new Mat(), cameraMatrix);
			return undistortedPts;
		}
		
		if (model.projectionType == ProjectionType.PINHOLE) {
			Calib3d.undistortPoints(distortedPts, undistortedPts,
					model.intrinsicMatrix, model.distortion,
					new Mat(), cameraMatrix);
			return undistortedPts;
		}
		
		if (model.projectionType == ProjectionType.PINHOLE1000) {
			// source camera matrix with focal length 1000
			// distortion coefficients are zero
			Mat identityK = new Mat(3,3,CvType.CV_32FC1);
			// The source has focal 1000 and a zero principal point, so only the scale changes:
			// focal 500 maps (500, 200) through normalized (0.5, 0.2) to (250, 100).
			identityK.put(0, 0, new float[] { 1000, 0, 0, 0, 1000, 0, 0, 0, 1 });
			Calib3d.undistortPoints(distortedPts, undistortedPts,
					identityK, new MatOfDouble(new double[4]),
					new Mat(), cameraMatrix);
			return undistortedPts;
		}
		
		// panoramic and unknown projections are not handled here
		if (model.projectionType == ProjectionType.PANORAMIC) {
			assert false;
		} else {
			assert false;
		}
				
		return undistortedPts;
	}
	
	MatOfPoint2f toPanoramicRays(List<Point> normalized, Size normalizedDim,
			float f, float zAngle) {
		
		List<Point> rays = new ArrayList<Point>();
		
		if (model.projectionType == ProjectionType.PANORAMIC) {
			
			for(Point pt : normalized) {
				// The column maps linearly to azimuth over a full turn, and the row, sampled at
				// pixel centres, maps to polar angle over half a turn; for width 4, height 2 and
				// zAngle 0, the point (2, 0.5) gives theta = pi and phi = pi/2.
				double theta = 2 * pt.x * Math.PI / normalizedDim.width - zAngle;
				double phi = (pt.y + 0.5) * Math.PI / normalizedDim.height;
				
				double x = -Math.sin(phi) * Math.cos(theta);
				double y = -Math.sin(phi) * Math.sin(theta);
				double z = Math.cos(phi);
				// The ray is projected onto the plane at distance f along x; continuing the
				// example, x = 1, y ≈ 0 and z ≈ 0 give (0, 0). Rays with x exactly zero stay at
				// the default (0, 0).
				pt = new Point();
				
				// convert to X & Y
				if (x != 0) {
					pt.x = -y * f / x;
					pt.y = -z * f / x;
					
				}
				
				rays.add(pt);
			}
			
		} else if (model.projectionType == ProjectionType.FISHEYE) {
			assert false;
		} else if (model.projectionType == ProjectionType.RADIAL) {
			assert false;
		} else if (model.projectionType == ProjectionType.PINHOLE) {
			assert false;
		} else if (model.projectionType == ProjectionType.PINHOLE1000) {
			assert false;
		} else {
			assert false;
		}
		
		MatOfPoint2f pano = new MatOfPoint2f();
		pano.fromList(rays);
		
		return pano;
	}
	
	int estimateImageSize() {
		
		// Twice the larger principal-point coordinate, truncated after adding 1.001: cx=959.5 and
		// cy=539.5 give 1920.001, so 1920.
		return (int) (1.001 + 2 *
				(model.intrinsicMatrix.get(0,2)[0] > model.intrinsicMatrix.get(1,2)[0] ?
						model.intrinsicMatrix.get(0,2)[0] :
							model.intrinsicMatrix.get(1,2)[0]));
	}
}
