/*
 * Serves a fixed byte window of a file as in-memory content. openContent skips to
 * source.range.offset(), copies exactly source.range.length() bytes, and returns them as a
 * ByteArrayInputStream; getMeta returns the resource's extension. Any failure is logged and
 * produces a null stream instead of an exception.
 */
package app.resource;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import annotations.Nullable;
import unnamed.AppInfo;
import unnamed.Log;

class ByteRangeSource implements ContentSource {
    final ByteRangeResource source;

    ByteRangeSource(final ByteRangeResource source) {
        this.source = source;
    }

    @Override
    public AppInfo getMeta() {
        return source.extension;
    }

    @Override
    public @Nullable InputStream openContent() {
        InputStream result = null;
        try {
            // The file closes when this block ends, and the returned stream still works because
            // the bytes were copied first.
            try (FileInputStream inputStream = new FileInputStream(source.file)) {

                // skip can move fewer bytes than asked, for example near the end of the file, so a
                // short skip counts as failure rather than reading from the wrong place.
                long skipped = inputStream.skip(source.range.offset());
                if (skipped != source.range.offset()) {
                    throw new Exception(String.format(messages[1], source.range.offset(), skipped, source.file));
                }

                byte[] arr = new byte[(int) source.range.length()];
                // One read call must fill the whole array, and a shorter read is treated as
                // failure.
                long read = inputStream.read(arr);
                if (read != source.range.length()) {
                    throw new Exception(String.format(messages[0], source.range.offset(), source.range.length(), read, source.file));
                }
                result = new ByteArrayInputStream(arr);
            }
        } catch (final Exception e) {
            // The exceptions thrown above also land here, so the caller sees only null.
            Log.logger.error(Log.describe(e));
            result = null;
        }
        return result;
    }

    /* Encrypted message table, decoded once at class load */
    private static final String[] messages;

    static {
        final String[] decoded = new String[2];
        final String data = "";
        int count = 0;
        int chunkLength = 78;
        int pos = 0;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), 45);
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

    /**
     * Each char is XORed with key ^ mask[n % 7], so the mask repeats every seven characters; the
     * result is interned.
     */
    private static String decode(final String chunk, final int key) {
        final int[] mask = {8, 95, 1, 94, 29, 33, 90};
        final char[] chars = chunk.toCharArray();
        int n = 0;
        do {
            chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
        } while (++n < chars.length);
        return new String(chars).intern();
    }
}
