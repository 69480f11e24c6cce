/*
 * Wraps a numbered request's failure in one checked exception whose message is a format filled
 * with the request ID. The three constructors differ in the text chosen and in the cause kept: a
 * timeout keeps the TimeoutException itself, while the other two keep the underlying cause of the
 * exception they receive.
 */
package app.resource;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import unnamed.CollectionUtil;

final class ProcessingException extends Exception {

    public ProcessingException(final int requestID, final TimeoutException e) {
        super(CollectionUtil.format(messages[2], new Object[] {requestID}), e);
    }

    public ProcessingException(final int requestID, final ExecutionException e) {
        // getCause unwraps the ExecutionException, so the task's own failure becomes the cause.
        super(CollectionUtil.format(messages[0], new Object[] {requestID}), e.getCause());
    }

    public ProcessingException(final int requestID, final Exception e) {
        // This overload is chosen for any other exception type and also keeps only getCause, so an
        // exception without a cause leaves this one with a null cause.
        super(CollectionUtil.format(messages[1], new Object[] {requestID}), e.getCause());
    }

    /* Encrypted message table, decoded once at class load */
    private static final String[] messages;

    static {
        final String[] decoded = new String[3];
        final String data = "";
        int count = 0;
        int chunkLength = 25;
        int pos = 0;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), 74);
            pos += chunkLength;
            if (pos >= data.length()) {
                break;
            }
            // every further chunk is preceded by its length
            chunkLength = data.charAt(pos);
            pos++;
        }
        messages = decoded;
    }

    private static String decode(final String chunk, final int key) {
        final int[] mask = {59, 61, 107, 91, 41, 84, 113};
        final char[] chars = chunk.toCharArray();
        int n = 0;
        do {
            chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
        } while (++n < chars.length);
        return new String(chars).intern();
    }
}
