/*
 * Holds a fixed-capacity set of points with per-point RGB colors and sizes in three parallel
 * arrays that share one count. Callers append with add and read back by index. trim then shrinks
 * the arrays to the used count and can shuffle them, keeping all three arrays aligned. The
 * sub-range getters hand out the internal arrays whenever the range covers the whole count.
 */
package unnamed;

import geom.Attribute;
import geom.FloatPoint3;
import java.awt.Color;
import java.util.Arrays;
import java.util.Random;

/**
 * Every index-based method assumes 0 <= index < count. Before trim, the arrays are longer than
 * count and hold nulls past it.
 */
public class PointBuffer {
    private FloatPoint3[] points;
    private Attribute[] colors;

    private int[] sizes; // point size per point

    private int count;
    private int capacity;
    public Options2 renderTarget;
    private Random random;


    /**
     * The size becomes the fixed capacity; add does not grow the arrays.
     */
    public PointBuffer(int size)
    {
        points = new FloatPoint3[size];
        colors = new Attribute[size];
        sizes = new int[size];

        count = 0;
        capacity = size;

        random = new Random();
    }

    /**
     * Writing past capacity throws ArrayIndexOutOfBoundsException. The color is read as 0xRRGGBB
     * with alpha ignored, and each channel is scaled to 0..1; for example, 0xFF8000 gives r 1.0, g
     * about 0.502 and b 0.
     */
    public void add(double x, double y, double z, int color, int pointSize)
    {
        points[count] = new FloatPoint3((float)x, (float)y, (float)z);
        final Color c = new Color(color);
        final float r = c.getRed() / 255f;
        final float g = c.getGreen() / 255f;
        final float b = c.getBlue() / 255f;
        colors[count] = new Attribute(r, g, b);
        sizes[count] = pointSize;
        count++;
    }

    /**
     * Only the count moves; the slot keeps its old point until the next add overwrites it. Callers
     * must ensure count is above 0.
     */
    public void removeLast()
    {
        count--;
    }

    public float getX(int i)
    {
        return points[i].x;
    }

    public float getY(int i)
    {
        return points[i].y;
    }

    public float getZ(int i)
    {
        return points[i].z;
    }

    public float getLastX()
    {
        return this.getX(count-1);
    }

    public float getLastY()
    {
        return this.getY(count-1);
    }

    public float getLastZ()
    {
        return this.getZ(count-1);
    }

    /**
     * With no points, all three arrays become null, so getPoints and getColors return null
     * afterwards. Otherwise the arrays are cut to exactly count entries before any shuffle.
     * capacity keeps its original value.
     */
    public void trim(final boolean shuffle)
    {
        if (count == 0) {
            points = null;
            colors = null;
            sizes = null;
        }
        else if (count < capacity) {
            points = Arrays.copyOfRange(points,0, count);
            colors = Arrays.copyOfRange(colors, 0, count);
            sizes = Arrays.copyOfRange(sizes, 0, count);
        }

        if (shuffle)
            shuffle();
    }

    private void shuffle()
    {
        // Fisher-Yates shuffle that keeps points, colors and sizes aligned
        boolean done1 = false;
        // Walks n from count down to 2, swapping slot n-1 with a random slot in [0, n). For
        // example, count 3 does swap(2, r<3) and then swap(1, r<2).
        for (int n = count; !done1; n--) {
            if (n <= 1) {
                done1 = true;
            }
            else {
                swap(n - 1, random.nextInt(n));
            }
        }
    }

    private void swap(int index1, int index2)
    {
        FloatPoint3 pt1Temp = points[index1];
        points[index1] = points[index2];
        points[index2] = pt1Temp;

        Attribute col1Temp = colors[index1];
        colors[index1] = colors[index2];
        colors[index2] = col1Temp;

        int size1Temp = sizes[index1];
        sizes[index1] = sizes[index2];
        sizes[index2] = size1Temp;
    }

    public FloatPoint3[] getPoints()
    {
        return points;
    }

    public Attribute[] getColors() { return colors;}

    public FloatPoint3[] subPoints(final int start, final int end)
    {
        FloatPoint3[] subsection = null;

        // The full range returns the internal array itself, not a copy, and before trim that array
        // still carries the unused tail past count.
        if (start == 0 && end == count) {
            subsection = points;
        }
        else
            subsection = Arrays.copyOfRange(points, start, end);

        return subsection;
    }

    public Attribute[] subColors(final int start, final int end)
    {
        Attribute[] subsection;

        if (start == 0 && end == count) {
            subsection = colors;
        }
        else
            subsection = Arrays.copyOfRange(colors, start, end);

        return subsection;
    }

    public int getCount() { return count;}
}
