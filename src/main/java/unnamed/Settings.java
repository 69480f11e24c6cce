/*
 * Keeps the program's settings in static fields, filled with defaults by the static initializer
 * and replaced through load. The static initializer first builds the strings key table, then sets
 * defaults, and title is read from that table, so the table has to be assigned before the
 * defaults. load copies each value from a Settings3 only when its key is present, publishes the
 * parsed names to AppState, and then rebuilds userConfig from the same config. The getters for
 * names, count, enabled, key, children and child read userConfig and fall back to null, the
 * default or true until a load has produced one.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

public class Settings {
    // count used when none is configured
    public static final int defaultCount = 20;
    public static final float defaultRatio = 0.15f;

    // tuning values of the contour image tiles (ContourTile)
    /** Tile extent (diameter) when the tile is wide, and when it is tall. */
    public static final double ASPECT_WIDE = 1.0;
    public static final double ASPECT_TALL = 0.5;
    public static final boolean DEFAULT_ASPECT = true;
    /** Spacing at which a tile samples its points (also the distance from the plane a point may lie). */
    public static final double DEFAULT_SAMPLE_RATE = 0.01;
    public static final double DEFAULT_OFFSET_RATIO = 0.5;
    /** Most pixels along a side of a tile image. */
    public static final int DEFAULT_SAMPLES = 512;
    public static final boolean DEFAULT_REUSE = false;
    public static final boolean DEFAULT_SMOOTH = true;
    public static final int DEFAULT_BLUR_RADIUS = 1;
    public static final double DEFAULT_GAIN = 1.0;
    public static final int DEFAULT_CROP_SIZE = 0;
    /** Whether the gradient images are written beside a tile image. */
    public static final boolean DEFAULT_SAVE_FLAG = false;
    /** Luminance gradients below the low threshold or above the high one are left out of the edge image. */
    public static final double LOW_THRESHOLD = 8.0;
    public static final double HIGH_THRESHOLD = 128.0;

    /**
     * Starts at 3 and changes only when load finds its key, so it carries over between loads.
     */
    private static double scale;
    public static int count;
    /**
     * Assigned from float literals, so the stored doubles are float approximations; for example
     * 0.3f widens to 0.30000001192092896.
     */
    private static double minValue;
    private static double maxValue;
    public static int limit;
    public static double ratio;
    // color, may be overridden from config
    public static java.awt.Color color;
    // user overrides built from the config (may be null)
    public static Settings3 userConfig;
    // raw config settings
    public static Settings3 config;
    // configured names
    public static String[] names;
    // title as configured
    public static String title;
    public static Settings3 overrides;

    /**
     * Set to a fresh int[4] by the static initializer; load only checks it for null, which
     * switches off name trimming and toggles RuntimeFlags.
     */
    private static int[] slots;

    public static double getScale() {
        return scale;
    }

    public static double getMinValue() {
        return minValue;
    }

    public static double getMaxValue() {
        return maxValue;
    }

    static {
        // Sized for the 27 keys the rest of the class indexes, 0 to 26.
        String[] decoded = new String[27];
        int[] initialSlots = new int[4];
        int index = 0;
        // Sets the slots before any load can run, so getSlots is non-null unless setSlots(null) is
        // called later.
        setSlots(initialSlots);

        // decode the packed key table, stored in two parts
        String packed = "";
        // The table holds two parts, each a series of chunks. Each part's first chunk has a fixed
        // length, 13 here and 29 in the second part, and the character that follows a chunk gives
        // the length of the next one.
        int packedLength = "".length();
        int chunkLength = 13;
        int pos = -1;
        int seed = 75;
        boolean lastPart = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            // pos starts at -1 and is increased first, so the first chunk begins at index 0 and
            // later chunks begin just after their length character.
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 64;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 70;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                // Each character is XORed with the part's seed combined with a mask chosen by its
                // position modulo 7; applying the same XOR twice gives back the original
                // character.
                chars[n] = (char) (chars[n] ^ (seed ^ mask));
                n++;
            } while (n < chars.length);
            // Decoded keys are interned and stored in table order, one slot per chunk.
            decoded[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // The first part ends by loading the second part's parameters; lastPart stops the loop
            // after the second part.
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 29;
            pos = -1;
            seed = 80;
            lastPart = true;
        }
        strings = decoded;

        scale = 3;
        count = 3;

        minValue = 0.3f;
        maxValue = 0.45f;
        limit = 15;
        ratio = 0.5;
        color = new java.awt.Color(0.0f, 0.5f, 0.0f);
        userConfig = null;
        config = new Settings3();

        names = null;
        // Reads the table built above, which is why strings is assigned before the defaults.
        title = Settings.strings[4];

        overrides = null;
    }

    /**
     * Reads the names from userConfig, not the names field that load fills.
     */
    public static String[] getNames() {
        if (userConfig == null) {
            return null;
        }

        return (String[]) userConfig.get(strings[8]);
    }

    /**
     * Returns 20 when there is no userConfig or the key is absent; otherwise the stored text is
     * parsed, and text that is not a number throws NumberFormatException.
     */
    public static int getCount() {
        int n = defaultCount;
        if (userConfig == null) {
            return n;
        }

        if (userConfig.containsKey(strings[24])) {
            String text = (String) userConfig.get(strings[1]);
            n = Integer.parseInt(text);
        }

        return n;
    }

    /**
     * Defaults to true and returns false only when the stored value matches the table's off word,
     * ignoring case.
     */
    public static boolean isEnabled() {
        if (userConfig == null) {
            return true;
        }

        if (userConfig.containsKey(strings[10])) {
            String value = (String) userConfig.get(strings[3]);
            if (value.equalsIgnoreCase(strings[17])) {
                return false;
            }
        }

        return true;
    }

    public static String getKey() {
        return userConfig == null ? null : (String) userConfig.get(strings[0]);
    }

    public static ArrayList<Settings3> getChildren() {
        return userConfig == null ? null : (ArrayList) userConfig.get(strings[13]);
    }

    public static Settings3 getChild() {
        if (userConfig == null) {
            return null;
        }

        return (Settings3) userConfig.get(strings[18]);
    }

    /**
     * Reads the raw config, not userConfig, so it works before any load.
     */
    public static String getSource() {
        return (String) config.get(strings[2]);
    }

    // make settings from the given config
    public static void load(Settings3 cfg) {
        // The slots are read before any state changes, so one null check drives both the flag
        // toggle and the name handling below.
        int[] tmpslots = getSlots();

        config = cfg;
        if (config.containsKey(strings[26])) {
            // The value is unboxed into a double, so a value stored as another type throws
            // ClassCastException and a null throws NullPointerException.
            Double value = (Double) config.get(strings[14]);
            scale = value;
        }

        // The current value is passed as the fallback, so a key missing from this config keeps
        // whatever an earlier load or the initializer set.
        minValue = config.getDouble(strings[23], minValue);
        maxValue = config.getDouble(strings[21], maxValue);
        limit = config.getInt(strings[20], limit);
        ratio = config.getDouble(strings[15], ratio);

        if (config.containsKey(strings[25])) {
            Integer c = (Integer) config.get(strings[12]);
            count = c;
        }

        if (config.containsKey(strings[11])) {
            // When the key exists but getOfOrDefault finds no Attribute, the fallback attribute
            // supplies the color components.
            geom.Attribute attr = config.getOfOrDefault(strings[5], geom.Attribute.class, new geom.Attribute(
                0.0f, 0.5882353f, 0.0f));
            color = new java.awt.Color(attr.getX(), attr.getY(), attr.getZ());
        }

        if (config.containsKey(strings[9])) {
            String str = (String) config.get(strings[22]);
            title = str;
        }

        if (config.containsKey(strings[19])) {
            String mnames = (String) config.get(strings[7]);
            String[] bits = mnames.split("");
            names = new String[bits.length];
            if (tmpslots == null) {
                // Toggled once per load, before the loop, only when no slots are set.
                RuntimeFlags.setState(!RuntimeFlags.getState());
            }
            for (int i = 0; i < names.length; ++i) {
                String bit = bits[i].trim();
                // A piece containing the marker keeps only its trimmed text before the separator,
                // except when the slots are null; then the whole trimmed piece is kept.
                if (bit.contains(strings[6])) {
                    String[] bits2 = bit.split(strings[16]);
                    names[i] = bits2[0].trim();
                    if (tmpslots == null) {
                        names[i] = bit;
                    }
                } else {
                    names[i] = bit;
                }
            }

            // The names are published only after every entry is filled.
            AppState.selectedNames = names;
            AppState.firstName = names[0];
        }

        // get user overrides
        userConfig = ConfigParser.buildFromConfig(config);
    }

    public static void setSlots(int[] slots) {
        Settings.slots = slots;
    }

    public static int[] getSlots() {
        return slots;
    }

    private static final String[] strings;
}
