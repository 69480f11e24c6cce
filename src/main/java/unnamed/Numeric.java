package unnamed;

import geom.ClickEvent;
import geom.DoublePoint3;
import java.awt.Color;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/** Static conversions of stored values: to text, numbers, paths, points and colours, and back. */
public final class Numeric {

    private Numeric() {
    }

    /** The text of a stored value; "" for null. */
    public static String toText(Object value) {
        return value == null ? "" : value.toString();
    }

    /** A stored value as a short: a number narrowed, a text parsed; {@code fallback} for null or bad text. */
    public static short toShort(Object value, short fallback) {
        if (value instanceof Number)
            return ((Number) value).shortValue();
        if (value != null) {
            try {
                // Only integer text within the short range parses; "1.5" or "40000" gives the
                // fallback.
                return Short.parseShort(value.toString().trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    /** Whether the number has no fractional part. */
    public static boolean isWholeNumber(Number number) {
        // Integer types are whole by type, so large longs never go through a rounded double.
        if (number instanceof Byte || number instanceof Short || number instanceof Integer || number instanceof Long
                || number instanceof BigInteger)
            return true;
        if (number instanceof BigDecimal)
            return ((BigDecimal) number).stripTrailingZeros().scale() <= 0;
        final double d = number.doubleValue();
        // NaN and the infinities are excluded explicitly, since rint returns the infinities
        // unchanged and they would compare equal.
        return !Double.isInfinite(d) && !Double.isNaN(d) && d == Math.rint(d);
    }

    /** A colour as "#rrggbb", with the alpha appended ("#rrggbbaa") when it is not opaque. */
    public static String formatColor(Color c) {
        final String rgb = String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
        // Example: red at alpha 128 gives "#ff000080"; opaque red gives "#ff0000".
        return c.getAlpha() == 255 ? rgb : rgb + String.format("%02x", c.getAlpha());
    }

    /** A point as "x, y, z"; any other value as its text. */
    public static String format(Object value) {
        if (value instanceof ClickEvent) {
            final ClickEvent p = (ClickEvent) value;
            return String.format(Locale.ROOT, "%s, %s, %s", p.x(), p.y(), p.z());
        }
        return toText(value);
    }

    /** The point "x, y, z" (separated by commas, semicolons or blanks, brackets allowed), or null. */
    public static ClickEvent parse(String text) {
        if (text == null)
            return null;
        // One leading '[' or '(' and one trailing ']' or ')' are dropped, and they need not match:
        // "[1, 2; 3)" reads as a point.
        final String s = text.trim().replaceAll("^[\\[(]|[\\])]$", "").trim();
        final String[] parts = s.split("[,;\\s]+");
        // A leading or doubled separator leaves an empty part, which fails the count or the parse
        // and gives null.
        if (parts.length != 3)
            return null;
        try {
            return new DoublePoint3(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                    Double.parseDouble(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A stored path value (a path, a file, a source or a text) as a path; null when empty. */
    public static Path toPath(Object value) {
        if (value == null)
            return null;
        if (value instanceof Path)
            return (Path) value;
        if (value instanceof java.io.File)
            return ((java.io.File) value).toPath();
        if (value instanceof ChangeSource)
            return ((ChangeSource) value).getPath();
        final String s = value.toString().trim();
        // Blank text gives null; text that is no valid path makes Paths.get throw
        // InvalidPathException.
        return s.isEmpty() ? null : Paths.get(s);
    }

    /** A stored path value as the source of a path field. */
    public static ChangeSource toChangeSource(Object value) {
        if (value instanceof ChangeSource)
            return (ChangeSource) value;
        final Path path = toPath(value);
        // A value with no path gives an empty source, never null.
        return path == null ? new ChangeSource() : new ChangeSource(path);
    }
}
