package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * A callback paired with the {@link Message2} used to report an error.
 */
public class Callback2<T> {

    @NotNull
    final Consumer<T> action;

    @NotNull
    final Message2 handler;

    /**
     * Constructor.
     *
     * @param action  the callback to notify
     * @param handler the {@link Message2} to use in case of error
     */
    Callback2(@NotNull Consumer<T> action, @Nullable Message2 handler) {
        this.action = Objects.requireNonNull(action, strings[0]);
        this.handler = (handler != null) ? handler : new LiteralMessage(strings[1]);
    }

    /**
     * Passes the value to the action.
     */
    public void handle(T code) {
        action.accept(code);
    }

    /**
     * Returns the handler.
     *
     * @return a {@link Message2} instance
     */
    public Message2 getHandler() {
        return handler;
    }

    private static final String strings[];

    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 36;
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            // Each character is XOR-ed with the key and a rotating mask.
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (89 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
    }

}
