/*
 * Pairs a counting data input with the path it came from, and on construction checks that the
 * first int read from the stream equals the expected magic. A mismatch, or an IOException during
 * that read, becomes an IllegalArgumentException whose message ends with the path. Callers get the
 * stream through StreamSource after the header int has been read.
 */
package unnamed;

import annotations.NotNull;

import app.resource.StreamSource;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

record FileHeader(int magic, @NotNull CountingDataInput stream, Path path)
    implements StreamSource
{
    private static final String[] MESSAGES;

    // Decodes the message table.
    static {
        var strings = new String[2];
        var count = 0;
        var encoded = "";
        var encodedLength = encoded.length();
        var partLength = '*';
        var pos = -1;
        while (encodedLength > 0) {
            pos++;
            var chars = encoded.substring(pos, pos + partLength).toCharArray();
            for (var i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (45 ^ switch (i % 7) {
                    case 0 -> 115;
                    case 1 -> 32;
                    case 2 -> 44;
                    case 3 -> 82;
                    case 4 -> 8;
                    case 5 -> 111;
                    default -> 12;
                }));
            }
            strings[count++] = new String(chars).intern();
            pos += partLength;
            if (pos >= encodedLength) {
                break;
            }
            partLength = encoded.charAt(pos);
        }
        MESSAGES = strings;
    }

    @Override
    public @NotNull CountingDataInput stream() {
        return stream;
    }

    public FileHeader {
        int mode = ConfigState.checkMode();
        try {
            // requireNonNull rejects a null stream with a NullPointerException before any read;
            // for example, magic 42 with a stream starting with the int 7 throws the mismatch
            // message.
            if (Objects.requireNonNull(stream, "").readInt() != magic) {
                throw new IllegalArgumentException(MESSAGES[1] + path.toString());
            }
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (IOException e) {
            // The I/O failure becomes an unchecked exception with a different prefix, and the
            // original exception is not attached as its cause.
            throw new IllegalArgumentException(MESSAGES[0] + path.toString());
        }
        // Reached only after a successful check; a nonzero mode read at the start flips the global
        // Flags4 enabled state.
        if (mode != 0) { Flags4.setEnabled(!Flags4.isEnabled()); }
    }
}
