package unnamed;

import java.util.Calendar;

/** The time units the timeline steps through when zooming, from seconds to years. */
public enum Formatter {
    SECONDLY,
    MINUTLY,
    HOURLY,
    HALF_DAY,
    WEEKLY,
    MONTHLY,
    YEAR;

    /** Seconds in one unit that starts at origin (months and years by the calendar). */
    public double secondsPerUnit(Calendar origin) {
        switch (this) {
            case SECONDLY:
                return 1;
            case MINUTLY:
                return 60;
            case HOURLY:
                return 3600;
            case HALF_DAY:
                return 12 * 3600;
            case WEEKLY:
                return 7 * 24 * 3600;
            case MONTHLY:
                // Months and years use the calendar's actual length at origin: a February of a
                // leap year gives 29 * 86400 = 2505600 seconds.
                return origin.getActualMaximum(Calendar.DAY_OF_MONTH) * 24.0 * 3600;
            default:
                return origin.getActualMaximum(Calendar.DAY_OF_YEAR) * 24.0 * 3600;
        }
    }

    /** Pixels one unit starting at origin takes on a grid of width pixels (the scale of timeToPixel: a unit spans the grid); at least 1. */
    public int pixelsPerUnit(Calendar origin, int width) {
        // One unit spans the whole grid whatever the unit or origin. At least 1, so a zero or
        // negative width still gives one pixel.
        return Math.max(1, width);
    }

    /** The unit that shows a span whose largest time unit is given. */
    public static Formatter unitFor(Object timeUnit) {
        // Matches on the unit's text, so enum constants and plain strings both work. A null unit
        // becomes "null" and, like any unknown text, gives MONTHLY.
        switch (String.valueOf(timeUnit)) {
            case "MILLISECONDS":
            case "SECONDS":
                return SECONDLY;
            case "MINUTES":
                return MINUTLY;
            case "HOURS":
                return HOURLY;
            case "DAY":
            case "DAYS":
                return HALF_DAY;
            case "WEEK":
            case "WEEKS":
                return WEEKLY;
            case "YEAR":
            case "YEARS":
                return YEAR;
            default:
                return MONTHLY;
        }
    }

    public static Formatter format(Object timeUnit) {
        return unitFor(timeUnit);
    }
}
