// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// an affine transformation: a 3x4 matrix (rotation/scale and translation)
public class ModelData_Transformation
{
    private final double[][] m = {{1, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}};

    public ModelData_Transformation()
    {
    }

    public double Data(int row, int col)
    {
        return m[row][col];
    }

    public void SetData(int row, int col, double value)
    {
        m[row][col] = value;
    }

    public ModelData_Transformation Multiplied(ModelData_Transformation other)
    {
        final ModelData_Transformation result = new ModelData_Transformation();
        for(int r = 0; r < 3; r++)
            for(int c = 0; c < 4; c++) {
                double v = c == 3 ? m[r][3] : 0;
                for(int k = 0; k < 3; k++)
                    v += m[r][k] * other.m[k][c];
                result.m[r][c] = v;
            }
        return result;
    }

    // transforms the points given by their coordinates in place
    public void Transform(double[] xs, double[] ys, double[] zs)
    {
        for(int i = 0; i < xs.length; i++) {
            final double x = xs[i], y = ys[i], z = zs[i];
            xs[i] = m[0][0] * x + m[0][1] * y + m[0][2] * z + m[0][3];
            ys[i] = m[1][0] * x + m[1][1] * y + m[1][2] * z + m[1][3];
            zs[i] = m[2][0] * x + m[2][1] * y + m[2][2] * z + m[2][3];
        }
    }
}
