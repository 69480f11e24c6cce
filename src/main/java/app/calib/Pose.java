package app.calib;

import java.util.ArrayList;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.utils.Converters;

import geom.Matrix4;

/**
 * Value object for pose quality metrics.
 *
 * Stores a <b>4x4 transformation matrix</b> together with
 * a <b>count</b>, a <b>yaw angle</b>, a scale and an index.
 */
public class Pose
{
    static private final String[] labels;
    static
    {
        String decoded[] = new String[3];
        int next = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0007';
        int pos = -1;
        do
        {
            pos++;
            if (pos + chunkLength > length) break;
            char chars[] = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int key;
                switch(j % 7)
                {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 87;
                    break;
                case 4:
                    key = 10;
                    break;
                case 5:
                    key = 22;
                    break;
                default:
                    key = 116;
                    break;
                }
                chars[j] = (char)(chars[j] ^ (35 ^ key));
                j++;
            } while(j < chars.length);
            decoded[next++] = (new String(chars)).intern();
            pos += chunkLength;
            if(pos < length)
            {
                // Each following chunk is prefixed by its length
                chunkLength = encoded.charAt(pos);
            }
        } while(pos < length);
        labels = decoded;
    }



    /** 4x4 pose matrix (R | t). */
    private Mat matrix;

    /** Count supporting this pose. */
    private int count;

    /** Yaw angle in radians. */
    private float angle;

    /** Scale value. */
    private float scale;

    /** Index value. */
    private int index;



    public Pose(Mat matrix)
    {
        this.count = -1;
        this.angle = -3E38F;
        this.scale = -1F;
        this.index = -1;
        this.matrix = matrix.clone();
    }

    public Pose(Mat matrix, int count)
    {
        this.count = -1;
        this.angle = -3E38F;
        this.scale = -1F;
        this.index = -1;
        this.matrix = matrix.clone();
        this.count = count;
    }

    public Pose(Mat matrix, int count, float angle)
    {
        this.count = -1;
        this.angle = -3E38F;
        this.scale = -1F;
        this.index = -1;
        this.matrix = matrix.clone();
        this.count = count;
        this.angle = angle;
    }

    public Pose(Matrix4 matrix)
    {
        this.count = -1;
        this.angle = -3E38F;
        this.scale = -1F;
        this.index = -1;
        this.matrix = new Mat(4, 4, CvType.CV_64F);
        this.setValue(0, 0, matrix.m00);
        this.setValue(0, 1, matrix.m01);
        this.setValue(0, 2, matrix.m02);
        this.setValue(0, 3, matrix.m03);
        this.setValue(1, 0, matrix.m10);
        this.setValue(1, 1, matrix.m11);
        this.setValue(1, 2, matrix.m12);
        this.setValue(1, 3, matrix.m13);
        this.setValue(2, 0, matrix.m20);
        this.setValue(2, 1, matrix.m21);
        this.setValue(2, 2, matrix.m22);
        this.setValue(2, 3, matrix.m23);
        this.setValue(3, 0, 0.0D);
        this.setValue(3, 1, 0.0D);
        this.setValue(3, 2, 0.0D);
        this.setValue(3, 3, 1.0D);
    }

    public Pose(Mat rotationVector, Mat translationVector, int count, float angleY)
    {
        this.count = -1;
        this.angle = -3E38F;
        this.scale = -1F;
        this.index = -1;
        Mat rotationMatrix = new Mat();
        Calib3d.Rodrigues(rotationVector, rotationMatrix);
        this.matrix = rotateY(rotationMatrix, translationVector, angleY);
        this.count = count;
        this.angle = angleY;
    }

    public void setCount(int value)
    {
        count = value;
    }

    public int getCount()
    {
        return count;
    }

    public void setAngle(float value)
    {
        angle = value;
    }

    public float getAngle()
    {
        return angle;
    }

    public void setScale(float value)
    {
        scale = value;
    }

    public float getScale()
    {
        return scale;
    }

    public void setIndex(int value)
    {
        index = value;
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * Confidence score.
     *
     * Currently defined as {@code count / (2 + ||t||)}, or -1 when the count is below 1.
     */
    public float confidence()
    {
        if(count < 1)
        {
            return -1F;
        } else
        {
            float delta = (float)translationNorm();
            return (float)count / (2F + delta);
        }
    }

    public String describe()
    {
        return (new StringBuilder(String.valueOf(matrix.dump()))).append(labels[2]).append(angle).append(labels[0]).append(count).append(labels[1]).toString();
    }

    public boolean isWellSupported()
    {
        return count >= 25;
    }

    public boolean hasCountAtLeast(int minimum)
    {
        return count >= minimum;
    }

    /**
     * Requires (a) a count of at least {@code minInliers}, and (b) the second row
     * to be "aligned" with its norm above a threshold.
     *
     * matrix.get(1, 1) is the y-component of the second row of R; we compare this
     * to the Euclidean norm of the same row.
     */
    public boolean isStable(int minInliers, double alignmentThreshold)
    {
        return count >= minInliers && matrix.get(1, 1)[0] > alignmentThreshold * Math.sqrt(matrix.get(1, 0)[0] * matrix.get(1, 0)[0] + matrix.get(1, 1)[0] * matrix.get(1, 1)[0] + matrix.get(1, 2)[0] * matrix.get(1, 2)[0]) - 1E-010D;
    }

    /** Convert the matrix to a Java list of doubles. */
    public ArrayList<Double> toDoubleList()
    {
        ArrayList<Double> result = new ArrayList<Double>();
        Converters.Mat_to_vector_double(matrix.reshape(1, (int)matrix.total()), result);
        return result;
    }

    /** Convert the stored matrix into a {@link Matrix4}. */
    public Matrix4 toTransform()
    {
        return fromMatrix(matrix);
    }

    /** Compute rotation vector from the stored matrix after orthonormalization. */
    public Mat toRotationVector()
    {
        Mat rotation = orthonormalize();
        Mat result = new Mat();
        Calib3d.Rodrigues(rotation, result);
        return result;
    }

    /**
     * Manual row-wise normalization of the top-left 3x3 block.
     *
     * This is not a true orthonormalization (Gram-Schmidt/SVD), but it keeps each row
     * unit length.
     */
    public Mat orthonormalize()
    {
        Mat result = Mat.zeros(3, 3, CvType.CV_64F);
        boolean ok = false;
        int row = 0;
        do
        {
            if(ok)
            {
                if(row >= 3)
                {
                    return result;
                }
                ok = false;
                continue;
            }
            double rowNorm = 0.0D;
            int col = 0;
            for(boolean colDone = false; !colDone ? col < 3 : col >= 3; col++)
            {
                colDone = false;
                rowNorm += matrix.get(row, col)[0] * matrix.get(row, col)[0];
            }

            rowNorm = Math.sqrt(rowNorm);
            assert rowNorm > 0.0D;
            col = 0;
            for(boolean colDone = false; !colDone ? col < 3 : col >= 3; col++)
            {
                colDone = false;
                double value[] = new double[1];
                value[0] = matrix.get(row, col)[0] / rowNorm;
                result.put(row, col, value);
            }

            row++;
            ok = true;
        } while(true);
    }

    /** Extract the rotation in vector form ({rx, ry, rz}). */
    public double[] getRotationSummary()
    {
        Mat rotationVector = toRotationVector();
        return (new double[] {rotationVector.get(0, 0)[0], rotationVector.get(1, 0)[0], rotationVector.get(2, 0)[0]});
    }

    /** Extract translation component from the matrix. */
    public double[] getTranslation()
    {
        return (new double[] {matrix.get(0, 3)[0], matrix.get(1, 3)[0], matrix.get(2, 3)[0]});
    }

    /** Magnitude of translation vector. */
    public double translationNorm()
    {
        return Math.sqrt(valueAt(0, 3) * valueAt(0, 3) + valueAt(1, 3) * valueAt(1, 3) + valueAt(2, 3) * valueAt(2, 3));
    }

    public double valueAt(int row, int col)
    {
        return matrix.get(row, col)[0];
    }

    public void setValue(int row, int col, double value)
    {
        double v[] = new double[1];
        v[0] = value;
        matrix.put(row, col, v);
    }

    /**
     * Compose a 4x4 matrix from a scalar scale, 3x3 rotation, and 3x1 translation.
     * The bottom row is left zero.
     */
    public static Mat compose(double scale, Mat rotation, Mat translation)
    {
        Mat result = Mat.zeros(4, 4, CvType.CV_64F);
        boolean done = false;
        int row = 0;
        do
        {
            if(done)
            {
                if(row >= 3)
                {
                    return result;
                }
                done = false;
                continue;
            }
            int col = 0;
            do
            {
                if(done ? col >= 3 : false)
                {
                    double translationValue[] = new double[1];
                    translationValue[0] = translation.get(row, 0)[0];
                    result.put(row, 3, translationValue);
                    row++;
                    done = true;
                    break;
                }
                done = false;
                double scaledValue[] = new double[1];
                scaledValue[0] = scale * rotation.get(row, col)[0];
                result.put(row, col, scaledValue);
                col++;
                done = true;
            } while(true);
        } while(true);
    }

    /** Create a matrix from Rodrigues rotation and translation vectors. */
    public static Mat fromVectors(double scale, double rotationVector[], double translationVector[])
    {
        Mat tvec = new Mat(3, 1, CvType.CV_64F);
        tvec.put(0, 0, translationVector);
        Mat rvec = new Mat(3, 1, CvType.CV_64F);
        rvec.put(0, 0, rotationVector);
        Mat rotation = new Mat();
        Calib3d.Rodrigues(rvec, rotation);
        return compose(scale, rotation, tvec);
    }

    /**
     * Apply an axis-flip transform to the matrix ({@code F * M * F^T}).
     */
    public static Mat flipAxes(Mat transform)
    {
        Mat zero = Mat.zeros(4, 4, CvType.CV_64F);
        Mat temp = new Mat(4, 4, CvType.CV_64F);
        Mat result = new Mat(4, 4, CvType.CV_64F);
        double flipValues[] = {
            0.0D, 0.0D, -1D, 0.0D, 0.0D, 1.0D, 0.0D, 0.0D, 1.0D, 0.0D,
            0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D
        };
        Mat flip = new Mat(4, 4, CvType.CV_64F);
        flip.put(0, 0, flipValues);
        Core.gemm(flip, transform, 1.0D, zero, 0.0D, temp);
        Core.gemm(temp, flip.t(), 1.0D, zero, 0.0D, result);
        return result;
    }

    /**
     * Apply an additional Y-axis rotation in 3D space.
     *
     * The composed pose is rotated around Y and then passed through {@link #flipAxes(Mat)}.
     */
    public static Mat rotateY(Mat rotation, Mat translation, float angle)
    {
        Mat result = compose(1.0D, rotation, translation);
        Mat rotated = Mat.zeros(4, 4, CvType.CV_64F);
        Mat zero = Mat.zeros(4, 4, CvType.CV_64F);
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        double rotationValues[] = {
            c, 0.0D, -s, 0.0D, 0.0D, 1.0D, 0.0D, 0.0D, s, 0.0D,
            c, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D
        };
        Mat yRotation = new Mat(4, 4, CvType.CV_64F);
        yRotation.put(0, 0, rotationValues);
        Core.gemm(yRotation, result, 1.0D, zero, 0.0D, rotated);
        return flipAxes(rotated);
    }

    public static Matrix4 fromMatrix(Mat matrix)
    {
        Matrix4 matrix4 = new Matrix4();
        matrix4.m00 = matrix.get(0, 0)[0];
        matrix4.m01 = matrix.get(0, 1)[0];
        matrix4.m02 = matrix.get(0, 2)[0];
        matrix4.m03 = matrix.get(0, 3)[0];
        matrix4.m10 = matrix.get(1, 0)[0];
        matrix4.m11 = matrix.get(1, 1)[0];
        matrix4.m12 = matrix.get(1, 2)[0];
        matrix4.m13 = matrix.get(1, 3)[0];
        matrix4.m20 = matrix.get(2, 0)[0];
        matrix4.m21 = matrix.get(2, 1)[0];
        matrix4.m22 = matrix.get(2, 2)[0];
        matrix4.m23 = matrix.get(2, 3)[0];
        matrix4.m30 = 0.0D;
        matrix4.m31 = 0.0D;
        matrix4.m32 = 0.0D;
        matrix4.m33 = 1.0D;
        return matrix4;
    }

    /** Returns a copy of the Mat with all entries scaled. */
    public static Mat scaleMatrix(double factor, Mat matrix)
    {
        Mat result = matrix.clone();
        boolean done = false;
        int row = 0;
        do
        {
            if(done)
            {
                if(row >= matrix.height())
                {
                    return result;
                }
                done = false;
                continue;
            }
            int col = 0;
            do
            {
                if(done ? col >= matrix.width() : false)
                {
                    row++;
                    done = true;
                    break;
                }
                done = false;
                double scaled[] = new double[1];
                scaled[0] = factor * result.get(row, col)[0];
                result.put(row, col, scaled);
                col++;
                done = true;
            } while(true);
        } while(true);
    }

    /**
     * Interpolate (midpoint) between two transformation matrices by averaging them
     * and re-orthogonalizing the rotation columns.
     */
    public static Matrix4 interpolate(Matrix4 from, Matrix4 to)
    {
        double col0[] = {
            (from.m00 + to.m00) / 2D, (from.m10 + to.m10) / 2D, (from.m20 + to.m20) / 2D
        };
        double col1[] = {
            (from.m01 + to.m01) / 2D, (from.m11 + to.m11) / 2D, (from.m21 + to.m21) / 2D
        };
        double col2[] = {
            (from.m02 + to.m02) / 2D, (from.m12 + to.m12) / 2D, (from.m22 + to.m22) / 2D
        };
        double col3[] = {
            (from.m03 + to.m03) / 2D, (from.m13 + to.m13) / 2D, (from.m23 + to.m23) / 2D
        };
        double scalar = Math.sqrt(dot(col0, col0));
        scaleInPlace(1.0D / scalar, col0);
        double newCol1[] = removeComponent(col1, col0);
        double newCol2[] = removeComponent(col2, col0);
        scaleInPlace(1.0D / Math.sqrt(dot(newCol1, newCol1)), newCol1);
        newCol2 = removeComponent(newCol2, newCol1);
        scaleInPlace(1.0D / Math.sqrt(dot(newCol2, newCol2)), newCol2);
        scaleInPlace(scalar, col0);
        scaleInPlace(scalar, newCol1);
        scaleInPlace(scalar, newCol2);
        Matrix4 matrix4 = new Matrix4();
        matrix4.m00 = col0[0];
        matrix4.m01 = newCol1[0];
        matrix4.m02 = newCol2[0];
        matrix4.m03 = col3[0];
        matrix4.m10 = col0[1];
        matrix4.m11 = newCol1[1];
        matrix4.m12 = newCol2[1];
        matrix4.m13 = col3[1];
        matrix4.m20 = col0[2];
        matrix4.m21 = newCol1[2];
        matrix4.m22 = newCol2[2];
        matrix4.m23 = col3[2];
        matrix4.m30 = 0.0D;
        matrix4.m31 = 0.0D;
        matrix4.m32 = 0.0D;
        matrix4.m33 = 1.0D;
        return matrix4;
    }

    protected static double dot(double a[], double b[])
    {
        double result = 0.0D;
        boolean done = false;
        int col = 0;
        do
        {
            if(done)
            {
                if(col >= a.length)
                {
                    return result;
                }
                done = false;
                continue;
            }
            result += a[col] * b[col];
            col++;
            done = true;
        } while(true);
    }

    protected static double[] scaleInPlace(double scalar, double values[])
    {
        boolean done = false;
        int index = 0;
        do
        {
            if(done)
            {
                if(index >= values.length)
                {
                    return values;
                }
                done = false;
                continue;
            }
            values[index] *= scalar;
            index++;
            done = true;
        } while(true);
    }

    protected static double[] linearCombine(double a, double av[], double b, double bv[])
    {
        double outVector[] = new double[av.length];
        boolean done = false;
        int index = 0;
        do
        {
            if(done)
            {
                if(index >= av.length)
                {
                    return outVector;
                }
                done = false;
                continue;
            }
            outVector[index] = a * av[index] + b * bv[index];
            index++;
            done = true;
        } while(true);
    }

    protected static double[] linearCombine3(double a, double av[], double b, double bv[], double c, double cv[])
    {
        double outVector[] = new double[av.length];
        boolean done = false;
        int index = 0;
        do
        {
            if(done)
            {
                if(index >= av.length)
                {
                    return outVector;
                }
                done = false;
                continue;
            }
            outVector[index] = a * av[index] + b * bv[index] + c * cv[index];
            index++;
            done = true;
        } while(true);
    }

    protected static double[] removeComponent(double data[], double component[])
    {
        double d = data[0] * component[0] + data[1] * component[1] + data[2] * component[2];
        return (new double[] {
            data[0] - d * component[0],
            data[1] - d * component[1],
            data[2] - d * component[2]
        });
    }
}
