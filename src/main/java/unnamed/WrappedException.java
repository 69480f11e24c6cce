/*
 * Wraps a failure for logging: a message, a separate cause Throwable, and the failure itself held
 * as an Exception, with an Error converted to a RuntimeErrorException and any other non-Exception
 * throwable placed inside an UnsupportedOperationException. supplier turns a ResourceLoader call
 * into a Supplier that throws such a wrapper when loading fails, and logTo writes the wrapper to a
 * log4j Logger. The log texts come from a string table filled once by the static initializer.
 */
package unnamed;

import annotations.NotNull;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.management.RuntimeErrorException;

import org.apache.logging.log4j.Logger;

public class WrappedException extends RuntimeException {
    private static final long serialVersionUID = 5323222760649590505L;
    @NotNull
    public final Throwable cause;
    @NotNull
    public final Exception exception;
    @NotNull
    private final String message;

    /**
     * super() leaves the inherited message and getCause() null; the text and cause live only in
     * these fields, which logTo reads.
     */
    WrappedException(@NotNull String message, @NotNull Throwable cause, @NotNull Exception exception) {
        super();
        this.exception = Objects.requireNonNull(exception);
        this.cause = Objects.requireNonNull(cause);
        this.message = Objects.requireNonNull(message);
    }

    WrappedException(@NotNull String message, @NotNull Throwable cause, @NotNull Error er) {
        this(message, cause, new RuntimeErrorException(er, er.getMessage()));
    }
    /**
     * Error is tested before Exception; a Throwable that is neither, such as a direct Throwable
     * subclass, becomes the cause of an UnsupportedOperationException.
     */
    public static RuntimeException wrap(@NotNull final String message, Throwable exception, @NotNull Throwable cause) {
        if (exception instanceof Error err) return new WrappedException(message, cause, err);
        if (exception instanceof Exception ex) return new WrappedException(message, cause, ex);
        return new WrappedException(message, cause, new UnsupportedOperationException(strings[6], exception));
    }

    public static <TKey, TData> Supplier<TData> supplier(@NotNull ResourceLoader<TKey, TData> loader, TKey key, final Throwable cause) {
        return () -> {
            try {
                return loader.load(key);
            } catch (InterruptedException e) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again for callers; the supplier then returns null.
                Thread.currentThread().interrupt();
            } catch (ExecutionException | IOException e) {
                // The message joins the loader's string form and the key's string form.
                throw wrap(loader + strings[4] + key.toString(), e, cause);
            }
            return null;
        };
    }

    public void logTo(@NotNull final Logger logger) {
        // A cancellation is logged at info level with only the message, skipping the error lines.
        if (isCancellation()) {
            logger.info(strings[7], message);
            return;
        }
        logger.error(strings[2]);
        logger.error(strings[5], message);
        logger.error(strings[1], exception);
        logger.error(strings[3], AppLog.describe(cause, strings[0]));
    }

    private boolean isCancellation() {
        if (exception instanceof CancellationException) return true;
        // Only the exception and its direct cause are checked, not deeper causes.
        if (exception.getCause() instanceof CancellationException) return true;
        return false;
    }

    private static final String[] strings;

    // decodes the string table from two encoded blobs
    static {
        String[] decoded = new String[8];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\u001f';
        int position = -1;
        int key = 40;
        boolean lastBlob = false;
        while (!blob.isEmpty()) { // the table is empty: the strings stay unset
            // Position sits on the length character before each part; stepping past it makes
            // substring start at the part's first character.
            position++;
            char[] chars = blob.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                // Each character is XORed with the current blob's key combined with a mask picked
                // by its index modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < blobLength) {
                // The character right after a part gives the next part's length.
                partLength = blob.charAt(position);
            } else if (lastBlob) {
                break;
            } else {
                // When the first blob ends, decoding restarts on the second blob with its own key
                // and first part length; the end of the second blob stops the loop.
                blob = "";
                blobLength = "".length();
                partLength = '\u0017';
                position = -1;
                key = 60;
                lastBlob = true;
            }
        }

        strings = decoded;
    }
}
