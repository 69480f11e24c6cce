package unnamed;

import java.awt.Component;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.Locale;

import javax.swing.SwingUtilities;

/**
 * Small checks and number/text formatting used by the start and by a few views.
 * Number formats follow the default locale; {@link #reset()} drops them after the locale changed.
 */
public final class CollectionUtils {

    /**
     * Built from the default locale on first use and kept until reset(), so a locale change is
     * seen only after reset().
     */
    private static NumberFormat parser;

    private CollectionUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Whether a path is unset or empty. */
    public static boolean isNullOrEmpty(Path path) {
        return path == null || path.toString().isEmpty();
    }

    /** Formats a message pattern ({0}, {1}...) with the arguments. */
    public static String format(String pattern, Object... args) {
        if (pattern == null) {
            return null;
        }
        // Without arguments the pattern comes back unchanged, quotes and braces included; with
        // arguments MessageFormat treats a single quote as the start of quoted text.
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }

    /** Parses a number written in the default locale, or with a dot as the decimal separator. */
    public static double parseDouble(String text) {
        // A null text throws NullPointerException here.
        String t = text.trim();
        try {
            // Dot-decimal text is tried first, so "1.5" reads as 1.5 under any default locale.
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            try {
                // NumberFormat reads only the longest leading number, so "3,5kg" gives 3.5 under a
                // comma locale. Under an English locale "1,5" reads as 15, with the comma taken as
                // grouping.
                return parser().parse(t).doubleValue();
            } catch (ParseException pe) {
                throw new NumberFormatException("not a number: " + text);
            }
        }
    }

    /** A number with at most the given count of decimals, with a dot as the decimal separator. */
    public static String formatDouble(double value, int decimals) {
        // Root symbols keep the dot whatever the locale. The pattern "0" gives no grouping and
        // keeps trailing zeros off, so 1.50 with two decimals gives "1.5". Rounding is half-even,
        // so 2.5 with no decimals gives "2".
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        format.setMaximumFractionDigits(Math.max(0, decimals));
        return format.format(value);
    }

    /** Drops the cached formats, after the default locale changed. */
    public static void reset() {
        parser = null;
    }

    private static NumberFormat parser() {
        if (parser == null) {
            parser = NumberFormat.getNumberInstance(Locale.getDefault());
        }
        return parser;
    }

    /** The nearest ancestor of the component that is of the given type (the component itself counts). */
    public static <T> T a(Component component, Class<T> type) {
        if (component == null) {
            return null;
        }
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        // With no such ancestor the result is null.
        return type.cast(SwingUtilities.getAncestorOfClass(type, component));
    }
}
