package geometry;

import org.jogamp.vecmath.Matrix4d;

// A 4x4 transformation (row-major) placed on a scene or a report: rotation, translation and a uniform scale.
public class Ray extends Matrix4d
{
    public Ray()
    {
        // Identity, unlike the empty Matrix4d constructor, which gives all zeros.
        setIdentity();
    }

    public Ray(final double[] values)
    {
        // values holds the 16 elements row by row.
        super(values);
    }

    public Ray(final Matrix4d other)
    {
        super(other);
    }

    public static Ray identity()
    {
        return new Ray();
    }

    public double[] toArray()
    {
        final double[] values = new double[16];
        for(int row = 0; row < 4; row++)
            for(int col = 0; col < 4; col++)
                values[row * 4 + col] = getElement(row, col);
        return values;
    }
}
