package unnamed;

/**
 * Units of time for durations shown to the user, with their length in milliseconds.
 */
public enum TimeUnit {
    MILLISECONDS(1L),
    SECONDS(1000L),
    MINUTES(60_000L),
    HOURS(3_600_000L),
    DAY(86_400_000L);

    private final long millis;

    TimeUnit(long millis) {
        this.millis = millis;
    }

    /** The length of {@code amount} units in milliseconds. */
    public static long toMillis(Integer amount, TimeUnit unit) {
        // A null amount throws on unboxing. The long product wraps silently past Long.MAX_VALUE.
        return amount.longValue() * unit.millis;
    }

    /** @return the amount of the unit in milliseconds */
    public static double toMillis(Number amount, TimeUnit unit) {
        // Fractions are kept: 1.5 MINUTES gives 90000.0.
        return amount.doubleValue() * unit.millis;
    }

    /** @see #toMillis(Number, TimeUnit) */
    public static double toBaseUnits(Number amount, TimeUnit unit) {
        return toMillis(amount, unit);
    }

    /** @see #toMillis(Number, TimeUnit) */
    public static double convert(double amount, TimeUnit unit) {
        return toMillis(amount, unit);
    }
}
