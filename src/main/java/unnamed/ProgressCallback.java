package unnamed;

/**
 * Told how far a long task is: a fraction from 0 to 1 (none when it is not known) and a text to show.
 */
@FunctionalInterface
public interface ProgressCallback {
    /**
     * Progress is boxed so that null can mean unknown.
     */
    void accept(Float progress, String text);
}
