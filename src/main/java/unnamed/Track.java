/*
 * Holds one track: a list of 2D points tied to a Candidate called globe, and shapes derived from
 * them. loadGrid and loadPoints set the globe and convert integer pixels into points, then call
 * rebuild. rebuild turns each point into a cartesian vector, applies the globe's matrix, and
 * records a segment from the globe centre to each vector, plus a centre line to the middle of
 * their bounds. describe and parse handle a text form, and write and read a binary form. parse and
 * read replace points and globe without calling rebuild, so the derived vectors stay as they were
 * until rebuild runs.
 */
package unnamed;

import geom.FloatVector3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Track {
    /**
     * loadGrid fills these as longitude and latitude in radians; loadPoints fills them from the
     * globe's toPoint2.
     */
    private List<geom.Point3> points = null;
    /**
     * Rebuilt by rebuild with one vector per point, in point order; segments is filled in step
     * with it.
     */
    private List<geom.FloatPoint3> vectors = null;
    /**
     * Runs from the globe centre to the centre of the bounds of vectors.
     */
    private FloatVector3 centerLine;
    private List<FloatVector3> segments;
    /**
     * When null, rebuild clears label, vectors, centerLine and segments.
     */
    private Candidate globe = null;
    private String label = null;

    public List<geom.FloatPoint3> getVectors() {
        return vectors;
    }

    /**
     * Returns 0 when CollectionUtil reports no vectors; otherwise returns the area PolygonUtils
     * computes over them.
     */
    public double getLength() {
        if (CollectionUtil.isEmpty(vectors)) {
            return 0;
        }

        return PolygonUtils.computeArea(vectors);
    }

    public List<FloatVector3> getSegments() {
        return segments;
    }

    /**
     * Written by its ordinal and read back by index into LocQuality.values(), so the order of the
     * enum constants is part of the binary form.
     */
    private LocQuality quality = LocQuality.LOC_QUALITY_NONE;

    private static final String[] keys;

    // decode the packed key table
    static {
        // Three keys: index 0 begins describe's text, index 1 is the record type parse accepts,
        // and index 2 is the message read logs on failure.
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        // A single part: the first chunk is 6 characters, every mask is combined with 32, and the
        // loop stops when pos reaches the end of the table.
        int chunkLength = 6;
        int pos = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 38;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (32 ^ mask));
                n++;
            } while (n < chars.length);
            decoded[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        keys = decoded;
    }

    public void setQuality(LocQuality quality) {
        this.quality = quality;
    }

    public LocQuality getQuality() {
        return quality;
    }

    public String getGlobeName() {
        // Requires a globe; nothing here checks for null.
        return globe.getName();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Candidate getGlobe() {
        return globe;
    }

    public String getLabel() {
        // Falls back to the globe name only when no label is set and a globe exists.
        return label == null && globe != null ? globe.getName() : label;
    }

    public Track() {
    }

    public void loadGrid(java.util.List<geom.IntPoint> tracks, int factor, unnamed.Candidate globe) {
        this.globe = globe;
        final boolean radiusOk = ProgressScheduler.isLinearMode();

        // Cleared first, so a null list leaves the track without points; rebuild then makes empty
        // vector and segment lists if a globe is set.
        points = null;
        if (tracks != null) {
            // factor is the grid width in pixels, and the height is half of it. With factor 360,
            // x=0 gives lon=359·2π/360≈6.266 and x=359 gives 0; y=0 gives lat π/2, y=90 gives 0
            // and y=180 gives -π/2.
            int width = factor;
            int height = width / 2;

            points = new ArrayList<>();
            for (geom.IntPoint p : tracks) {
                int x = p.x;
                int y = p.y;
                float lon = (float) ((width - x - 1) * 2.0 * Math.PI / width);
                float lat = (float) (Math.PI * (0.5 - ((double) y) / height));
                points.add(new geom.Point3(lon, lat));
            }
        }

        rebuild();
    }

    public void loadPoints(List<geom.IntPoint> tracks, Candidate globe) {
        final boolean axisOk = ProgressScheduler.isCurveMode();

        this.globe = globe;
        points = null;
        if (tracks != null) {
            points = new ArrayList<>();
            for (geom.IntPoint p : tracks) {
                // Needs a non-null globe whenever tracks is non-null, because the conversion is
                // delegated to it.
                geom.Point2 pos = globe.toPoint2(p.x, p.y);
                points.add(new geom.Point3(pos));
            }
        }

        rebuild();
    }

    public void rebuild() {
        final boolean useRounding = ProgressScheduler.isLinearMode();

        if (globe == null) {
            label = null;
            vectors = null;
            centerLine = null;
            segments = null;
            return;
        }

        geom.Matrix4 viewMatrix = globe.getMatrix();

        // Replaces any label set earlier, so setLabel takes effect only after the last rebuild.
        label = globe.getDescription();

        segments = new ArrayList<>();
        vectors = new ArrayList<>();
        if (points != null) {
            for (geom.Point3 p : points) {
                geom.DoublePoint3 pos = Transforms.toCartesian(new geom.Point2(p));
                geom.FloatPoint3 vector = new geom.FloatPoint3(TransformUtils.createRightVector(pos.x, pos.y, pos.z));
                if (viewMatrix != null) {
                    // The matrix is applied only when the globe provides one; otherwise the vector
                    // stays in the untransformed frame.
                    viewMatrix.transform(vector);
                }

                vectors.add(vector);

                // Each segment starts at a fresh copy of the globe centre and ends at the vector
                // just added.
                FloatVector3 seg = Distances.between(
                        new geom.FloatPoint3(globe.getCenter()), vector);

                segments.add(seg);
            }

            // Computed after every vector is added, so the centre covers the whole track; it is
            // computed only when points exist.
            geom.DoublePoint3 center = PolygonUtils.computeBoundsCenter(vectors);
            centerLine = Distances.between(
                    new geom.FloatPoint3(globe.getCenter()), new geom.FloatPoint3(center));
        }
    }

    public FloatVector3 getCenterLine() {
        return centerLine;
    }

    public geom.FloatPoint3 getCenterPoint() {
        // Returns a new FloatPoint3 on each call.
        return globe == null ? null : new geom.FloatPoint3(globe.getCenter());
    }

    // text representation of the track
    public String describe() {
        final boolean rateLimited = ProgressScheduler.isLinearMode();

        // Returns null when there are no points; otherwise a globe is needed for its name.
        if (points == null || points.isEmpty()) {
            return null;
        }

        String text = globe.getName();
        String tag = label == null ? "" : label;

        String separator = "";

        // The text holds the key, globe name, label, then each point as "x y", then the quality
        // name, in the order parse reads them.
        String data = keys[0] + text + separator + tag + separator;

        boolean first = true;

        for (geom.Point3 p : points) {
            separator = first ? "" : "";
            data += separator + p.x + " " + p.y;
            first = false;
        }

        separator = "";
        data += separator + quality.toString();
        return data;
    }

    public void parse(String[] bits, Context3 context) {
        final boolean limit = ProgressScheduler.isLinearMode();

        String s = bits[0];
        String data = bits.length == 2 ? bits[1] : "";

        // The switch matches the hash first and equals confirms the match, because different
        // strings can share a hash; any other record type is ignored.
        switch (s.hashCode()) {
            case 82810:
                    if (!s.equals(keys[1])) {
                        break;
                    }
                    // this is a track
                    String[] elts = data.split("");

                    // The fields are, in order: globe name, label, points and quality name.
                    String name = elts[0].trim();
                    globe = context.lookup(name, "");

                    label = elts[1].trim();

                    // now the points
                    String[] pts = elts[2].trim().split("");
                    points = new ArrayList<>();
                    for (int i = 0; i < pts.length; ++i) {
                        String[] bits3 = pts[i].trim().split(" ");
                        geom.Point3 p = new geom.Point3(
                                Float.parseFloat(bits3[0].trim()),
                                Float.parseFloat(bits3[1].trim()));

                        points.add(p);
                    }

                    // now the quality
                    quality = LocQuality.valueOf(elts[3].trim());
                    break;
            default:
                    break;
            }
    }

    /**
     * The field order is label-or-globe-name, label or empty, point count, x and y floats per
     * point, then quality ordinal; read must follow the same order. Any exception is logged at
     * debug level, leaving the output partly written.
     */
    public void write(DataOutputStream output, String s, String s1) {
        final boolean useTiming = ProgressScheduler.isCurveMode();
        try {
            output.writeUTF(getLabel());
            output.writeUTF(label == null ? "" : label);
            output.writeInt(points == null ? 0 : points.size());

            try {
                if (points != null && !points.isEmpty()) {
                    for (geom.Point3 pt : points) {
                        output.writeFloat(pt.x);
                        output.writeFloat(pt.y);
                    }
                }
            } catch (Exception x) {
                // unwrap returns the same exception, so it reaches the outer catch and is logged.
                throw unwrap(x);
            }

            output.writeInt(quality.ordinal());
        } catch (Exception ex) {
            Log.logger.debug(Log.format(ex));
        }
    }

    /**
     * Reads the fields in write's order and looks up the first one as a globe name; with no
     * context, the globe becomes null.
     */
    public void read(DataInputStream input, String s, String s1, unnamed.Context3 context) {
        final boolean clearViaFlag = ProgressScheduler.isCurveMode();

        try {
            String name = input.readUTF();
            try {
                globe = context != null ? context.lookup(name, "") : null;
            } catch (Exception x) {
                throw unwrap(x);
            }

            label = input.readUTF();

            // now read the points
            points = new ArrayList<>();
            int numPoints = input.readInt();
            // The stored count decides how many x and y float pairs are read.
            for (int i = 0; i < numPoints; ++i) {
                geom.Point3 p = new geom.Point3(input.readFloat(), input.readFloat());
                points.add(p);
            }

            // read the quality
            quality = LocQuality.values()[input.readInt()];

        } catch (Exception ex) {
            Log.logger.error(keys[2]);
        }
    }

    private static Exception unwrap(Exception x) {
        return x;
    }
}
