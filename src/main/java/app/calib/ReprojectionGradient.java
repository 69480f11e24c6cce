/*
 * Returns the analytic gradient of the squared reprojection error that ReprojectionError computes,
 * for the same seven parameters. It writes the parameters into the owner's rvec and tvec, projects
 * the object points while OpenCV also fills the Jacobian, and sums each indexed point's residual
 * times the matching Jacobian rows. Like the error function, it overwrites the owner's rvec, tvec
 * and projected on every call.
 */
package app.calib;

import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

class ReprojectionGradient implements MultivariateVectorFunction
{

    public double[] value(double params[])
    {
        double gradient[] = new double[7];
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
        double cameraValues[] = {
            params[6], 0.0D, 0.0D, 0.0D, params[6], 0.0D, 0.0D, 0.0D, 1.0D
        };
        Mat cameraMatrix = new Mat(3, 3, CvType.CV_64F);
        cameraMatrix.put(0, 0, cameraValues);
        // projectPoints fills two rows per point (x, then y), with columns for rotation (0-2),
        // translation (3-5), fx (6), fy (7), and then the principal point and distortion.
        Mat jacobian = new Mat();
        Calib3d.projectPoints(owner.objectPoints, owner.rvec, owner.tvec, cameraMatrix, owner.distCoeffs, owner.projected, jacobian);
        Point observedPoints[] = owner.imagePoints.toArray();
        Point projectedPoints[] = owner.projected.toArray();
        boolean pointDone = false;
        int pointIndex = 0;
        do
        {
            if(pointDone)
            {
                if(pointIndex >= owner.indices.size(0))
                {
                    boolean scaleDone = false;
                    int j = 0;
                    do
                    {
                        if(scaleDone)
                        {
                            if(j >= 7)
                            {
                                return gradient;
                            }
                            scaleDone = false;
                            continue;
                        }
                        // The derivative of (obs - proj)^2 is -2 (obs - proj) dproj/dp, so the
                        // accumulated residual-times-Jacobian sums are scaled by -2 once at the
                        // end. For example, dx = 1, dy = 0 and a column entry of 3 give a
                        // component of -6.
                        gradient[j] *= -2D;
                        j++;
                        scaleDone = true;
                    } while(true);
                }
                pointDone = false;
                continue;
            }
            int k = (int)owner.indices.get(pointIndex, 0)[0];
            Point observed = observedPoints[k];
            Point projected = projectedPoints[k];
            // Residuals are observed minus projected, which is why the final sums are negated
            // rather than used as they stand.
            double dx = observed.x - projected.x;
            double dy = observed.y - projected.y;
            boolean paramDone = false;
            int i = 0;
            do
            {
                if(paramDone)
                {
                    if(i >= 7)
                    {
                        // fx and fy share the single focal parameter
                        gradient[6] += dx * jacobian.get(2 * k, 7)[0] + dy * jacobian.get(2 * k + 1, 7)[0];
                        pointIndex++;
                        pointDone = true;
                        break;
                    }
                    paramDone = false;
                    continue;
                }
                // Row 2k holds the x derivatives of point k and row 2k+1 the y derivatives, so the
                // Jacobian is indexed by the point's position k, not by pointIndex.
                gradient[i] += dx * jacobian.get(2 * k, i)[0] + dy * jacobian.get(2 * k + 1, i)[0];
                i++;
                paramDone = true;
            } while(true);
        } while(true);
    }

    final CalibrationData owner;

    ReprojectionGradient(CalibrationData data)
    {
        owner = data;
    }
}
