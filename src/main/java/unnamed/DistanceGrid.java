/*
 * Builds a row-major grid of signed distances over the X/Y bounds of a source shape and can render
 * it as an image. The constructor sizes the grid from the source bounds and cell size, marks every
 * cell unset with positive infinity, and then splats the points. For each point, splatting applies
 * the transform, projects it through the source's own transform and finds the nearest record on
 * the shape; the matching cell keeps the point with the smallest distance, signed by which side of
 * the surface the point lies on. smooth() prunes isolated cells and fills gaps, toImage() colours
 * the cells, and toTexCoord() maps a point to normalized coordinates using the same projection.
 */
package unnamed;

import geom.Coordinate;

import annotations.NotNull;

import geom.DoublePoint3;
import geom.IntPoint;
import geom.Matrix4;
import geom.Point3;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

public class DistanceGrid {

    /**
     * Radius of the neighbourhood used by smooth(), so each window is 3x3.
     */
    private static final int STEP = 1;
    /**
     * Number of pruning passes that smooth() runs.
     */
    private static final int WINDOW = 2;
    /**
     * Fraction of the 8 neighbours that must be set for a cell to survive pruning or to be filled.
     */
    private static final float THRESHOLD_RATIO = 0.3f;

    /**
     * Width and height of a degenerate grid, and the cell count whose centre toTexCoord() returns
     * when the grid is degenerate.
     */
    private static final int DEFAULT_SIZE = 10;

    private static int BACKGROUND_COLOR = 0x787878;

    public static final ColorScale COLOR_SCALE = new ColorScale(0.01f);

    /**
     * Offset in cells that toTexCoord() adds before normalizing.
     */
    private final IntPoint offset = new IntPoint();

    private int level;

    private int width;

    private int height;
    /**
     * Row-major, indexed as y * width + x; positive infinity marks a cell that no point has
     * reached.
     */
    private float[] values;
    private float cellSize;
    private float minX;
    private float minY;
    private GeoShapeContract source;
    private Matrix4 transform;
    private Matrix4 inverse;
    /**
     * True when the source was null or had no bounds at construction, which gives a 10x10 grid
     * that splatPoints() and toTexCoord() do not project into.
     */
    private boolean degenerate;

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public IntPoint getOffset() {
        return this.offset;
    }

    public void setOffset(int x, int y) {
        this.offset.set(x, y);
    }

    public int getWidth() {
        return this.width;
    }
    public int getHeight() {
        return this.height;
    }

    /**
     * The index is row-major (y * width + x), and the result is positive infinity for an unset
     * cell.
     */
    public float valueAt(int i) {
        return this.values[i];
    }

    public GeoShapeContract getSource() {
        return this.source;
    }

    public Matrix4 getTransform() {
        return this.transform;
    }

    public Matrix4 getInverse() {
        return this.inverse;
    }

    /**
     * Because there is no source, the result is a degenerate 10x10 grid of infinities with no
     * inverse matrix.
     */
    public static DistanceGrid createDefault() {
        GeoShapeContract nullSource = null;
        List<PointState> points = null;
        Matrix4 nullTransform = null;
        return new DistanceGrid(points, nullSource, nullTransform, Double.POSITIVE_INFINITY, 1.0f);
    }

    public DistanceGrid(List<PointState> points, GeoShapeContract source, Matrix4 transform, double maxDistance, float cellSize) {
        this.source = source;

        boolean ready = isReady();

        if (!ready) {
            this.degenerate = true;
        }

        this.minX = ready ? source.getMinX() : 0;
        this.minY = ready ? source.getMinY() : 0;
        // A zero or negative cell size falls back to 1.
        this.cellSize = cellSize <= 0 ? 1.0f : cellSize;

        float maxX = ready ? source.getMaxX() : 1.0f;
        float maxY = ready ? source.getMaxY() : 1.0f;

        // Example: minX 0, maxX 2.5 and cellSize 1 give ceil(2.5) = 3 columns.
        this.width = this.degenerate ? DEFAULT_SIZE : (int) Math.ceil((maxX - this.minX) / this.cellSize);
        this.height = this.degenerate ? DEFAULT_SIZE : (int) Math.ceil((maxY - this.minY) / this.cellSize);

        this.values = new float[this.width * this.height];

        // Infinity also serves splatPoints() as the starting best distance, so the first point
        // that lands in a cell is always accepted.
        for (int i = 0; i < this.values.length; ++i) {
            this.values[i] = Float.POSITIVE_INFINITY;
        }

        this.transform = transform;

        // With no transform, both getTransform() and getInverse() return null.
        if (this.transform != null) {
            this.inverse = new Matrix4(this.transform);
            this.inverse.invert();
        }

        // Splatting runs last because it needs the filled array, the bounds and the transform.
        this.splatPoints(points, maxDistance);
    }

    private boolean isReady() {
        return this.source != null && this.source.hasBounds();
    }

    /**
     * Rows are counted down from maxY, and V is flipped again by 1 - y / height. Example: cellSize
     * 1, minX 0, maxY 10, a projection of (3, 4), zero offset and width = height = 10 give xx 3
     * and yy 6, so the result is (0.3, 0.4).
     */
    public Point3 toTexCoord(@NotNull DoublePoint3 p, int width, int height) {
        double x = this.offset.x;
        double y = this.offset.y;

        if (this.isReady() && !this.degenerate) {
            Transform sourceTransform = this.source.getTransform();

            // the cast selects the Coordinate overload
            double lx = sourceTransform.projectX((Coordinate) p);
            double ly = sourceTransform.projectY(p);

            double xx = (lx - this.minX) / this.cellSize;
            double yy = (this.source.getMaxY() - ly) / this.cellSize;

            x += xx;
            y += yy;
        } else {
            x += DEFAULT_SIZE / 2.0;
            y += DEFAULT_SIZE / 2.0;
        }

        return new Point3((float) x / width, 1.0f - (float) y / height);
    }

    private void splatPoints(List<PointState> points, double maxDistance) {
        if (CollectionUtil.isEmpty(points)) return;
        if (!this.isReady()) return;
        if (!this.degenerate) {
            // maxDistance is scaled here so that it can be compared with coordinates projected
            // after the transform.
            double scale = this.transform != null ? this.transform.getScale() : 1.0;

            Transform sourceTransform = this.source.getTransform();

            maxDistance *= scale;

            for (PointState point : points) {
                DoublePoint3 p = TransformUtils.transformPoint(point.getPoint3d(), this.transform);
                double lx = sourceTransform.projectX((Coordinate) p);
                double ly = sourceTransform.projectY(p);
                double lz = sourceTransform.projectZ(p);

                // Points farther from the surface along the projected Z axis than maxDistance are
                // skipped.
                if (Math.abs(lz) > maxDistance) continue;

                Record r = this.source.locate(lx, ly);
                if (r == null) continue;

                double rx = r.getX();
                double ry = r.getY();

                // Rounding snaps the record to the cell whose corner is nearest; records that
                // round outside the grid are skipped.
                int gx = (int) Math.round((rx - this.minX) / this.cellSize);
                if (gx < 0 || gx >= this.width) continue;

                int gy = (int) Math.round((ry - this.minY) / this.cellSize);
                if (gy < 0 || gy >= this.height) continue;

                int gi = gy * this.width + gx;

                // Stored values are in untransformed units, so the stored value is rescaled and
                // then squared before it is compared with squared distances. Example: a stored 0.5
                // with scale 2 gives v = 1. An unset cell gives infinity.
                double v = Math.pow(Math.abs(this.values[gi]) * scale, 2);

                // Points with a negative projected Z are stored with a negative distance.
                float sign = lz < 0 ? -1 : 1;

                // Each axis adds its squared distance with the point's sign, and the point is
                // dropped as soon as the running magnitude exceeds the cell's rescaled squared distance, so
                // a cell keeps the nearest point and the comparison works for either sign.
                float d2 = sign * (float) ((lx - rx) * (lx - rx));
                if (Math.abs(d2) > v) continue;

                d2 += sign * (float) ((ly - ry) * (ly - ry));
                if (Math.abs(d2) > v) continue;

                d2 += sign * (float) (lz * lz);
                if (Math.abs(d2) > v) continue;

                // Stores the signed distance in untransformed units. Example: dx 3, dy 4, lz 0 and
                // scale 2 give sqrt(25) / 2 = 2.5.
                this.values[gi] = (sign * (float) Math.sqrt(Math.abs(d2))) / (float) scale;
            }
        }
    }

    /**
     * A grid that was degenerate at construction fails isReady() and is left unchanged.
     */
    public void smooth() {
        if (!this.isReady()) return;

        int total = this.width * this.height;

        // flags tracks cells that currently hold a value; clear records cells to remove and keeps
        // its marks across passes.
        boolean[] flags = new boolean[total];
        boolean[] clear = new boolean[total];

        for (int xy = 0; xy < total; ++xy) {
            if (this.values[xy] != Float.POSITIVE_INFINITY) {
                flags[xy] = true;
            }

            clear[xy] = false;
        }

        // neighbours of a cell in its 3x3 window, the cell itself excluded
        int surface = (2 * STEP + 1) * (2 * STEP + 1) - 1;

        // With STEP 1 there are 8 neighbours, and (int)(0.3 * 8) gives 2 required neighbours.
        int needed = Math.max((int) (THRESHOLD_RATIO * surface), 1);

        // repeatedly drop set cells with too few set neighbours
        for (int j = 0; j < WINDOW; ++j) {
            for (int x = 0; x < this.width; ++x) {
                for (int y = 0; y < this.height; ++y) {
                    int i = y * this.width + x;
                    if (flags[i]) {
                        int count = 0;

                        for (int u = -STEP; u <= STEP; ++u) {
                            int ux = x + u;
                            if (ux < 0 || ux >= this.width) continue;
                            for (int v = -STEP; v <= STEP; ++v) {

                                if (u == 0 && v == 0) continue;

                                int vx = y + v;
                                if (vx < 0 || vx >= this.height) continue;

                                // Counts use the flags from before this pass, because removals are
                                // applied only after the whole scan.
                                if (flags[vx * this.width + ux]) {
                                    count++;
                                }
                            }
                        }

                        if (count < needed) {
                            clear[i] = true;
                        }
                    }
                }
            }

            // Applying the clears in a separate loop keeps each cell's result independent of the
            // order in which cells are scanned.
            for (int x = 0; x < this.width; ++x) {
                for (int y = 0; y < this.height; ++y) {
                    int index = y * this.width + x;
                    if (clear[index]) {
                        this.values[index] = Float.POSITIVE_INFINITY;
                        flags[index] = false;
                    }
                }
            }
        }

        // fill unset cells with the mean of their set neighbours
        for (int x = 0; x < this.width; ++x) {
            for (int y = 0; y < this.height; ++y) {
                int i = y * this.width + x;

                // Filled cells do not update flags, so every mean reads only cells that survived
                // pruning, including for cells that pruning cleared.
                if (!flags[i]) {
                    double acc = 0;

                    int count = 0;

                    for (int u = -STEP; u <= STEP; ++u) {
                        int ux = x + u;
                        if (ux < 0 || ux >= this.width) continue;
                        for (int v = -STEP; v <= STEP; ++v) {

                            if (u == 0 && v == 0) continue;

                            int vx = y + v;
                            if (vx < 0 || vx >= this.height) continue;

                            int k = vx * this.width + ux;
                            if (flags[k]) {
                                acc += this.values[k];
                                count++;
                            }
                        }
                    }

                    // With fewer than 2 set neighbours the cell stays at infinity.
                    if (count >= needed) {
                        this.values[i] = (float) acc / count;
                    }
                }
            }
        }
    }

    public BufferedImage toImage(double is, double threshold) {
        float[] hsv = new float[3];

        int total = this.width * this.height;

        // Returns null when the array does not match the grid size.
        if (this.values == null || this.values.length != total) return null;

        BufferedImage image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);

        for (int x = 0; x < this.width; ++x) {
            for (int y = 0; y < this.height; ++y) {
                int xy = y * this.width + x;

                int xx = x;
                // Rows are flipped so that grid Y increases upward in the image.
                int yy = this.height - 1 - y;

                float value = this.values[xy];

                float a = Math.abs(value);

                // Unset cells, and cells whose absolute distance exceeds threshold, are drawn in
                // the background grey.
                if (value == Float.POSITIVE_INFINITY || a > threshold) {
                    image.setRGB(xx, yy, BACKGROUND_COLOR);
                } else {

                    Color color = COLOR_SCALE.colorFor(value);

                     // Packs the colour's channels into the integer pixel format that setRGB
                     // takes.
                     image.setRGB(xx, yy, (0xFF << 24) | (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue());
                }
            }
        }

        return image;
    }

}
