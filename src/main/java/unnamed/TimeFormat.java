package unnamed;

// Time texts of the console tools: the time of day a run reached, and how long it has run.
public final class TimeFormat
{
    private TimeFormat()
    {
    }

    // the time elapsed since the given start (milliseconds since the epoch) as h:mm:ss
    public static String formatElapsed(final long startMillis)
    {
        // A start in the future shows as 0:00:00, since formatDuration clamps negatives.
        return formatDuration(System.currentTimeMillis() - startMillis);
    }

    // the running clock since the given start, with tenths of a second: h:mm:ss.t
    public static String formatClock(final long startMillis)
    {
        final long millis = Math.max(0, System.currentTimeMillis() - startMillis);
        // The tenths digit: 3750 ms gives "0:00:03.7".
        return formatDuration(millis) + "." + (millis % 1000) / 100;
    }

    public static String formatDuration(final long millis)
    {
        final long seconds = Math.max(0, millis) / 1000;
        // Hours do not wrap at 24: 90061000 ms gives "25:01:01".
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
