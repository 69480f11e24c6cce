/*
 * Wraps a single required name and gives a static shortcut to the bundled-message lookup. When the
 * class loads, a static block builds the message used if the name is null by XOR-ing each
 * character of a literal with a mask that cycles every seven characters. The record itself only
 * checks the name for null.
 */
package unnamed;

import annotations.NotNull;

import java.util.Objects;

public record Label(String name) implements StatementOptions {
    private static final String NULL_MESSAGE;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // The guard skips the do-while for a zero-length literal, which would otherwise index
        // chars[0] and fail.
        if (chars.length > 0) do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 114;
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (28 ^ mask));
            i++;
        } while (i < chars.length);
        NULL_MESSAGE = new String(chars).intern();
    }

    /** The text of a key in the user's language (see {@link BundledMessage#lookupOrDefault}). */
    public static String lookupOrDefault(String key) {
        return BundledMessage.lookupOrDefault(key);
    }

    public Label(@NotNull String name) {
        // Null is rejected here with the message built at class load, so every Label has a
        // non-null name.
        this.name = Objects.requireNonNull(name, NULL_MESSAGE);
    }
}
