package app.benchmark;

/** An OpenCL call failed: the program did not build, a kernel is missing, or the device refused an operation. */
public class ClException extends RuntimeException {
    /**
     * Thrown for failures this code detects itself, without a cause.
     */
    public ClException(String message) {
        super(message);
    }

    /**
     * Wraps the underlying exception, such as a JOCL CLException or an IOException.
     */
    public ClException(String message, Throwable cause) {
        super(message, cause);
    }
}
