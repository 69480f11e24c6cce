package unnamed;

import annotations.NotNull;

import geom.DoublePoint3;
import geom.DoubleVector3;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A circle with a radius and center point along with its 3D transform.
 */
public class FittedCircle {
    public double centerX;
    public double centerY;
    public double radius;
    private Transform transform;
    public List<PointState> points;
    public List<Integer> pointIndices;
    public CircleFit fit;
    public Object tag;
    private static final String[] STRINGS;

    // decodes the string table used by toString
    static {
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\t';
        int position = -1;
        int key = 86;
        boolean lastPart = false;
        int[] mask = {50, 47, 102, 1, 102, 109, 32};
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = '\u0004';
            position = -1;
            key = 7;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform value) {
        this.transform = value;
    }

    public FittedCircle(Transform transform, double centerX, double centerY,
                        double radius, List<Integer> pointIndices, CircleFit fit) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.fit = fit;
        this.setTransform(transform);
        this.pointIndices = pointIndices;
    }

    /**
     * Get x-position of the circle in 3D space.
     */
    public double getX() {
        return transform == null ? centerX : transform.mapX(centerX, centerY, 0);
    }

    /**
     * Get y-position of the circle in 3D space.
     */
    public double getY() {
        return transform == null ? centerY : transform.mapY(centerX, centerY, 0);
    }

    /**
     * Get z-position of the circle in 3D space.
     */
    public double getZ() {
        return transform == null ? 0 : transform.mapZ(centerX, centerY, 0);
    }

    /**
     * Get the position of the circle in 3D space.
     */
    public DoublePoint3 getPosition() {
        return new DoublePoint3(getX(), getY(), getZ());
    }

    /**
     * Select and store the points referenced by the point indices.
     *
     * @param allPoints all available points to choose from.
     */
    public void selectPoints(List<PointState> allPoints) {
        points = new ArrayList<>();
        for (Integer index : pointIndices) {
            points.add(allPoints.get(index));
        }
    }

    /**
     * @return a string representation of this circle.
     */
    @Override
    public String toString() {
        String radiusText = String.format(Locale.US, STRINGS[11], radius);
        String centerXText = String.format(Locale.US, STRINGS[8], centerX);
        String centerYText = String.format(Locale.US, STRINGS[8], centerY);
        String xText = String.format(Locale.US, STRINGS[8], getX());
        String yText = String.format(Locale.US, STRINGS[8], getY());
        String zText = String.format(Locale.US, STRINGS[8], getZ());
        String positionText = xText + " " + yText + " " + zText;
        String transformText = STRINGS[0];
        if (transform != null) {
            DoubleVector3 orig = transform.origin();
            String origXText = String.format(Locale.US, STRINGS[8], orig.x);
            String origYText = String.format(Locale.US, STRINGS[8], orig.y);
            String origZText = String.format(Locale.US, STRINGS[8], orig.z);
            transformText = STRINGS[3] + origXText + " " + origYText + " " + origZText;
        }
        String fitText = STRINGS[6];
        String pointsText = STRINGS[13];
        if (fit != null) {
            String errorText = String.format(Locale.US, STRINGS[5], fit.getError());
            fitText = STRINGS[1] + errorText;
            int count = fit.getCount();
            pointsText = STRINGS[7] + count;
        }
        return STRINGS[12] + radiusText + STRINGS[9] + centerXText + " " + centerYText
            + STRINGS[4] + positionText + STRINGS[10] + transformText + STRINGS[2] + fitText
            + STRINGS[2] + pointsText;
    }

    /**
     * Return true if this circle resembles another.
     *
     * @param other     a second circle to compare.
     * @param tolerance a relative tolerance allowed in difference.
     * @return true if both are similar.
     */
    public boolean isSimilarTo(@NotNull FittedCircle other, double tolerance) {
        FittedCircle better = pickMoreInliers(this, other);
        double maxRadius = better != null ? better.radius : Math.max(this.radius, other.radius);
        double radiusDiff = Math.abs(this.radius - other.radius);
        double radiusAllowed = tolerance * maxRadius;
        if (radiusDiff > radiusAllowed) {
            return false;
        }
        double distPos = Distances.distance(this.getX(), this.getY(), this.getZ(),
            other.getX(), other.getY(), other.getZ());
        double posAllowed = tolerance * maxRadius;
        if (distPos > posAllowed) {
            return false;
        }
        return true;
    }

    /**
     * Return the better of two similar circles, the one with most points included.
     * Returns null if both have the same number of points.
     *
     * @param one a first circle to include.
     * @param two a second circle to include.
     * @return the best circle or null if both equal.
     */
    @SuppressWarnings("ConstantConditions")
    public static FittedCircle pickMoreInliers(@NotNull FittedCircle one, @NotNull FittedCircle two) {
        int oneCount = CollectionUtil.isEmpty(one.pointIndices) ? 0 : one.pointIndices.size();
        int twoCount = CollectionUtil.isEmpty(two.pointIndices) ? 0 : two.pointIndices.size();
        if (twoCount == oneCount) {
            return null;
        } else if (twoCount > oneCount) {
            return two;
        }
        return one;
    }

    /**
     * Return the best circle out of a list, the one with most points included.
     * Returns null if they all have equal point counts, or for an empty collection.
     *
     * @param circles a list of circles to include.
     * @return the best circle or null.
     */
    public static FittedCircle mergeCluster(@NotNull List<FittedCircle> circles) {
        if (CollectionUtil.isEmpty(circles)) {
            return null;
        }
        boolean found = false;
        FittedCircle best = circles.get(0);
        for (int index = 1; index < circles.size(); index++) {
            FittedCircle candidate = pickMoreInliers(best, circles.get(index));
            if (candidate != null) {
                best = candidate;
                found = true;
            }
        }
        return found ? best : null;
    }
}
