/*
 * Resolves an ItemList2 for a Tuple3d progress value through static methods only. resolveOn turns
 * progress and a config into a key via Options2.resolve and looks it up in the config's Context3.
 * resolveWithCriteria returns the first non-null result over the current AppContext4 profiles and
 * otherwise tries the context itself. A static state integer, read through computeCode, chooses
 * how the profile loop starts; getState and setState expose it.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.Iterator;

public class FeatureResolver {

    static {
        // state has no initializer, so it is still 0 here and this branch does not run when the
        // class loads.
        if (getState() != 0) {
            setState(0x71);
        }
    }

    /**
     * Instantiation is refused, keeping the class a holder of static methods.
     */
    private FeatureResolver() {
        throw new IllegalStateException(illegalStateMessage);
    }

    @Nullable
    public static ItemList2 resolveLocal(@Nullable org.jogamp.vecmath.Tuple3d progress) {
        try {
            // A null progress returns null; otherwise only the profiles are tried, since no
            // context is given.
            if (progress != null) return resolveWithCriteria(progress, null);
        } catch (IllegalStateException e) {
            throw unwrap(e);
        }
        return null;
    }

    @Nullable
    public static ItemList2 resolveWithCriteria(@NotNull org.jogamp.vecmath.Tuple3d progress, @Nullable Campaign context) {
        int state = computeCode();

        try {
            // The profile search runs with no context or an active one; an inactive context goes
            // straight to the final resolveOn.
            if (context == null || context.isActive()) {
                Iterator<Options2> allIterator = AppContext4.current().getProfiles().iterator();
                // A zero code toggles the shared flag and takes the first element without a hasNext check
                boolean checkNext;
                if (state != 0) {
                    checkNext = true;
                } else {
                    boolean flag = !Flags4.isEnabled();
                    Flags4.setEnabled(flag);
                    checkNext = false;
                }
                while (true) {
                    if (checkNext) {
                        if (!allIterator.hasNext()) {
                            break;
                        }
                        checkNext = false;
                    } else {
                        // Profiles are tried in iteration order and the first non-null result
                        // wins.
                        Options2 config = allIterator.next();
                        ItemList2 resolved = resolveOn(config, progress);
                        if (resolved != null) {
                            return resolved;
                        }
                        checkNext = true;
                    }
                }
            }
        } catch (IllegalStateException e) {
            // unwrap hands back the same exception, so the caught IllegalStateException propagates
            // unchanged.
            throw unwrap(e);
        }
        // The fallback uses the context itself as config; with a null context resolveOn returns
        // null, so no context and no profile match gives null.
        return resolveOn(context, progress);
    }

    @Nullable
    public static ItemList2 resolveOn(Options2 config, org.jogamp.vecmath.Tuple3d progress) {
        try {
            if (config != null && progress != null) {
                Context3 context = config.getContext();

                if (context == null) {
                    return null;
                }

                // The key comes from Options2.resolve of progress and config, and the lookup
                // result is returned as is, possibly null.
                return context.lookup(Options2.resolve(progress, config).getKey());
            }
        } catch (IllegalStateException e) {
            throw unwrap(e);
        }
        return null;
    }

    private static final String illegalStateMessage = decode("");

    public static void setState(int newState) {
        state = newState;
    }

    public static int getState() {
        return state;
    }

    public static int computeCode() {

        // With state at its default 0 the code is 0x69, so resolveWithCriteria takes the
        // hasNext-checked path; any other state gives 0.
        if (getState() == 0) {
            return 0x69;
        } else {
            return 0;
        }
    }
    private static IllegalStateException unwrap(IllegalStateException e) {
        return e;
    }

    // Decodes a string masked per character with a rotating seven-value key
    private static String decode(String encoded) {
        if (encoded.isEmpty()) return null; // the table is empty: the string stays unset
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 88;
                    break;
                case 4:
                    mask = 23;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 115;
                    break;
            }
            // Each character is XORed with 46 ^ mask, the mask chosen by index % 7, e.g. index 9
            // uses case 2 (60).
            chars[index] = (char) (chars[index] ^ (46 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }


    private static int state;
}
