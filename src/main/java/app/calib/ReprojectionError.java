/*
 * Scores a seven-value parameter vector for an optimizer: the first three values become the
 * Rodrigues rotation, the next three the translation, and the seventh the focal length used for
 * both axes. It projects the object points with those values and sums the squared pixel distances
 * to the observed image points, over only the points named in the owner's index column. Each call
 * overwrites the owner's rvec, tvec and projected, so nothing else should rely on them between
 * calls.
 */
package app.calib;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

class ReprojectionError implements MultivariateFunction
{

    public double value(double params[])
    {
        double sum = 0.0D;
        owner.projected = new MatOfPoint2f();
        double value[] = new double[1];
        value[0] = params[0];
        owner.rvec.put(0, 0, value);
        value = new double[1];
        value[0] = params[1];
        owner.rvec.put(1, 0, value);
        value = new double[1];
        value[0] = params[2];
        owner.rvec.put(2, 0, value);
        value = new double[1];
        value[0] = params[3];
        owner.tvec.put(0, 0, value);
        value = new double[1];
        value[0] = params[4];
        owner.tvec.put(1, 0, value);
        value = new double[1];
        value[0] = params[5];
        owner.tvec.put(2, 0, value);
        // The principal point is fixed at the origin, so params[6] = 800 gives fx = fy = 800 with
        // cx = cy = 0.
        double cameraValues[] = {
            params[6], 0.0D, 0.0D, 0.0D, params[6], 0.0D, 0.0D, 0.0D, 1.0D
        };
        Mat cameraMatrix = new Mat(3, 3, CvType.CV_64F);
        cameraMatrix.put(0, 0, cameraValues);
        Calib3d.projectPoints(owner.objectPoints, owner.rvec, owner.tvec, cameraMatrix, owner.distCoeffs, owner.projected);
        Point observedPoints[] = owner.imagePoints.toArray();
        Point projectedPoints[] = owner.projected.toArray();
        boolean done = false;
        int i = 0;
        do
        {
            if(done)
            {
                if(i >= owner.indices.size(0))
                {
                    return sum;
                }
                done = false;
                continue;
            }
            // Only indexed points count, and index j picks the same position in both the observed
            // and the projected arrays.
            int j = (int)owner.indices.get(i, 0)[0];
            Point observed = observedPoints[j];
            Point projected = projectedPoints[j];
            double dx = observed.x - projected.x;
            double dy = observed.y - projected.y;
            sum += dx * dx + dy * dy;
            i++;
            done = true;
        } while(true);
    }

    final CalibrationData owner;

    ReprojectionError(CalibrationData data)
    {
        owner = data;
    }
}
