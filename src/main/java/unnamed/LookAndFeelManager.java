/*
 * Switches the Swing look and feel among nine themes and keeps track of the one in use.
 * applyThemeByName looks up a name first among themeIds and then among themeLabels, and passes the
 * matching position to applyThemeByIndex, which resolves a LookAndFeelTheme and calls applyTheme.
 * applyTheme picks a branch through the lazily built themeSwitchTable, installs the look and feel,
 * stores the theme id in currentTheme, refreshes open App views and sets tooltip defaults. All
 * state is static and is filled by the static initializer, which runs once when the class is first
 * used.
 */
package unnamed;

import com.jtattoo.plaf.aero.AeroLookAndFeel;
import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;
import com.jtattoo.plaf.fast.FastLookAndFeel;
import com.jtattoo.plaf.graphite.GraphiteLookAndFeel;
import com.jtattoo.plaf.hifi.HiFiLookAndFeel;
import com.jtattoo.plaf.mcwin.McWinLookAndFeel;
import com.jtattoo.plaf.noire.NoireLookAndFeel;
import com.jtattoo.plaf.texture.TextureLookAndFeel;

import java.awt.Color;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

public class LookAndFeelManager {
    /**
     * Filled once by the static initializer with 36 entries; the methods read fixed positions of
     * it as property keys and values, class names passed to UIManager, and lookups passed to
     * BundledMessage for log text.
     */
    private static final String[] lookupStrings;
    /**
     * Theme ids in the order AERO, FAST, MCWIN, ALUMINIUM, GRAPHITE, HIFI, NOIRE, TEXTURE, NIMBUS;
     * a match's position here is the index handed to applyThemeByIndex.
     */
    public static final String[] themeIds;
    /**
     * Labels in the same order as themeIds, so position 2 names the same theme (MCWIN) in both
     * arrays.
     */
    public static final String[] themeLabels;
    /**
     * Starts as ALUMINIUM's id and is replaced by applyTheme once the switch has run, including
     * the default branch, but not when an exception is thrown first.
     */
    public static String currentTheme;
    /**
     * While it is the empty string, which the static initializer sets, getThemeName falls back to
     * currentTheme.
     */
    private static String overrideTheme;
    private static final String defaultThemeName;
    /**
     * Cache from enum ordinal to switch case number, built on first use; volatile so another
     * thread sees a fully built array, and two racing threads simply build equal tables.
     */
    private static volatile int[] themeSwitchTable;

    private static Properties newProperties() {
        return new Properties();
    }

    public static String getThemeName() {
        // Returns overrideTheme unless it equals the empty string, in which case the id stored in
        // currentTheme is returned.
        return "".equals(overrideTheme) ? getCurrentTheme() : overrideTheme;
    }

    private static String getCurrentTheme() {
        return currentTheme;
    }

    public static void applyThemeByName(String name) {
        // a non-null value lets the branches below continue instead of returning
        Flags4[] flags = SettingsDialog2.getLookup();
        // Ids are searched before labels, so a name that is the id of one theme and the label of
        // another applies the id's theme; the first match in each array wins, and a name matching
        // neither returns without applying or logging anything.
        int index = 0;
        String[] ids;
        int idCount = (ids = themeIds).length;

        for (int pos = 0; pos < idCount; ++pos) {
            if (ids[pos].equals(name)) {
                if (applyThemeByIndex(index)) {
                    if (Log.logger == null) {
                        return;
                    }

                    Log.logger.info(BundledMessage.lookupOrDefault(lookupStrings[7]) + name);
                    if (flags == null) {
                        return;
                    }
                }

                if (Log.logger != null) {
                    Log.logger.error(BundledMessage.lookupOrDefault(lookupStrings[13]) + name);
                }

                // An id match ends the call, so themeLabels is never scanned for it.
                return;
            }

            ++index;
        }

        // Reached only when no id matched; localIndex counts positions in themeLabels just as
        // index did for themeIds.
        int localIndex = 0;
        String[] labels;
        int labelCount = (labels = themeLabels).length;

        for (int pos = 0; pos < labelCount; ++pos) {
            if (labels[pos].equals(name)) {
                if (applyThemeByIndex(localIndex)) {
                    if (Log.logger != null) {
                        Log.logger.info(BundledMessage.lookupOrDefault(lookupStrings[10]) + name);
                        if (flags == null) {
                            return;
                        }
                    }

                    if (Log.logger != null) {
                        Log.logger.error(BundledMessage.lookupOrDefault(lookupStrings[4]) + name);
                    }
                }

                return;
            }

            ++localIndex;
        }

    }

    public static boolean applyThemeByIndex(int index) {
        // Resolves the position to a LookAndFeelTheme and returns applyTheme's success flag
        // unchanged.
        return applyTheme(LookAndFeelTheme.fromIndex(index));
    }

    public static boolean applyTheme(LookAndFeelTheme theme) {
        // True only when a case of the switch matched and no step threw; a table value of 0 or any
        // exception gives false. A null theme throws at theme.ordinal() inside the try and so also
        // ends in the catch.
        boolean retVal = true;
        Flags4[] flags = SettingsDialog2.getLookup();

        try {
            // A fresh set of properties on each call, handed to the chosen theme class's setTheme
            // before setLookAndFeel so that look and feel is installed with them.
            Properties props = newProperties();
            props.put(lookupStrings[34], lookupStrings[2]);
            props.put(lookupStrings[1], "");
            props.put(lookupStrings[25], lookupStrings[11]);
            props.put(lookupStrings[0], lookupStrings[32]);
            props.put(lookupStrings[26], lookupStrings[32]);
            props.put(lookupStrings[17], lookupStrings[20]);
            props.put(lookupStrings[31], lookupStrings[15]);
            props.put(lookupStrings[19], lookupStrings[32]);
            props.put(lookupStrings[29], lookupStrings[3]);
            props.put(lookupStrings[14], lookupStrings[35]);
            props.put(lookupStrings[18], lookupStrings[3]);
            // when flags is set, each case falls through to the next one
            switch (themeSwitchTable()[theme.ordinal()]) {
                case 1:
                    AeroLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(lookupStrings[30]);
                    if (flags == null) {
                        break;
                    }
                case 4:
                    AluminiumLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(lookupStrings[28]);
                    if (flags == null) {
                        break;
                    }
                case 2:
                    FastLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(lookupStrings[8]);
                    if (flags == null) {
                        break;
                    }
                case 5:
                    GraphiteLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(lookupStrings[5]);
                    if (flags == null) {
                        break;
                    }
                case 6:
                    HiFiLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(lookupStrings[6]);
                    if (flags == null) {
                        break;
                    }
                case 3:
                    McWinLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(lookupStrings[21]);
                    if (flags == null) {
                        break;
                    }
                case 7:
                    NoireLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(lookupStrings[22]);
                    if (flags == null) {
                        break;
                    }
                case 8:
                    TextureLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(lookupStrings[16]);
                    if (flags == null) {
                        break;
                    }
                case 9:
                    // The case for NIMBUS calls no setTheme, so the properties built above go
                    // unused here.
                    UIManager.setLookAndFeel(lookupStrings[27]);
                    if (flags == null) {
                        break;
                    }
                default:
                    // Marks failure, yet the steps below still run and record the theme.
                    retVal = false;
            }

            SystemInfo.setThemeName(theme.toString());
            // theme.getIndex() must lie in 0..8; any other value throws inside the try, which
            // returns false after the look and feel has already been set.
            currentTheme = themeIds[theme.getIndex()];
            // Components already built keep their old UI delegates until updateComponentTreeUI
            // walks them; App instances not yet at INITIALIZED are skipped, and the instanceof
            // pattern binds appx for the getView call.
            App.forEachInstance((app) -> {
                if (!app.getLifecycle().hasReached(LifecycleState.INITIALIZED) || !(app instanceof App appx)) {
                    return;
                }

                SwingUtilities.updateComponentTreeUI(appx.getView().getComponent());
            });
            UIDefaults defaults = UIManager.getDefaults();
            defaults.put(lookupStrings[9], lookupStrings[33]);
            // ColorUIResource marks the value as supplied by the look and feel, so a later
            // setLookAndFeel may replace it; applyTheme sets it again on each call.
            UIManager.put(lookupStrings[12], new ColorUIResource(255, 247, 200));
            Border border = BorderFactory.createLineBorder(new Color(76, 79, 83));
            UIManager.put(lookupStrings[23], border);
            // 15000 ms keeps a tooltip shown for 15 seconds; the shared ToolTipManager makes this
            // apply to every component.
            ToolTipManager.sharedInstance().setDismissDelay(15000);
        } catch (Exception ex) {
            // Any failure, such as setLookAndFeel rejecting a class name, lands here; the steps
            // after the failing one are skipped, so currentTheme keeps its old value if the
            // failure came before it.
            Log.logger.error(ex.getMessage());
            Log.logger.debug(Log.stackTraceOf(ex));
            retVal = false;
        }

        return retVal;
    }

    static int[] themeSwitchTable() {
        // Builds the ordinal-to-case table once and reuses it; a slot stays 0 for any constant not
        // assigned below, which applyTheme treats as its default branch.
        int[] cached = themeSwitchTable;
        if (cached != null) {
            return cached;
        } else {
            int[] table = new int[LookAndFeelTheme.values().length];

            try {
                // Each assignment has its own try, so a NoSuchFieldError for one constant at
                // runtime leaves only that slot at 0 instead of aborting the rest.
                table[LookAndFeelTheme.AERO.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                table[LookAndFeelTheme.ALUMINIUM.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                table[LookAndFeelTheme.FAST.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                table[LookAndFeelTheme.GRAPHITE.ordinal()] = 5;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                table[LookAndFeelTheme.HIFI.ordinal()] = 6;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                table[LookAndFeelTheme.MCWIN.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                table[LookAndFeelTheme.NIMBUS.ordinal()] = 9;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                table[LookAndFeelTheme.NOIRE.ordinal()] = 7;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                table[LookAndFeelTheme.TEXTURE.ordinal()] = 8;
            } catch (NoSuchFieldError ignored) {
            }

            // Published only after every slot is written, so readers of the volatile field never
            // see a half-filled array.
            themeSwitchTable = table;
            return table;
        }
    }

    // decodes the lookup strings from two length-prefixed blocks
    static {
        // 36 slots, covering every lookupStrings position the methods read (0 to 35).
        String[] decoded = new String[36];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first piece of the first block; each later length is read from the
        // character that follows a piece.
        int partLength = 17;
        int pos = -1;
        int salt = 4;
        boolean lastBlock = false;

        while (!data.isEmpty()) {
            ++pos;
            // For the first piece pos goes from -1 to 0 and the substring covers 0..16; pos then
            // becomes 17, the character there gives the next length, and ++pos starts the next
            // piece at 18.
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int charIndex = 0;

            do {
                int key;
                // The key cycles through seven values by character position and is combined with
                // the block's salt, so the same character maps differently at different positions
                // and in the two blocks.
                switch (charIndex % 7) {
                    case 0:
                        key = 81;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 62;
                        break;
                    case 3:
                        key = 92;
                        break;
                    case 4:
                        key = 24;
                        break;
                    case 5:
                        key = 29;
                        break;
                    default:
                        key = 51;
                }

                chars[charIndex] = (char) (chars[charIndex] ^ (salt ^ key));
                ++charIndex;
            } while (charIndex < chars.length);

            // Interned so equal strings share one instance.
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }

            // Stops after the second block; otherwise the loop moves on to the second block with
            // its own first length of 10 and salt of 82.
            if (lastBlock) {
                break;
            }

            data = "";
            dataLength = "".length();
            partLength = 10;
            pos = -1;
            salt = 82;
            lastBlock = true;
        }

        lookupStrings = decoded;
        defaultThemeName = lookupStrings[24];
        // This order must match themeLabels, because applyThemeByName sends a position from either
        // array to the same applyThemeByIndex.
        themeIds = new String[]{LookAndFeelTheme.AERO.getId(), LookAndFeelTheme.FAST.getId(), LookAndFeelTheme.MCWIN.getId(), LookAndFeelTheme.ALUMINIUM.getId(), LookAndFeelTheme.GRAPHITE.getId(), LookAndFeelTheme.HIFI.getId(), LookAndFeelTheme.NOIRE.getId(), LookAndFeelTheme.TEXTURE.getId(), LookAndFeelTheme.NIMBUS.getId()};
        themeLabels = new String[]{LookAndFeelTheme.AERO.getLabel(), LookAndFeelTheme.FAST.getLabel(), LookAndFeelTheme.MCWIN.getLabel(), LookAndFeelTheme.ALUMINIUM.getLabel(), LookAndFeelTheme.GRAPHITE.getLabel(), LookAndFeelTheme.HIFI.getLabel(), LookAndFeelTheme.NOIRE.getLabel(), LookAndFeelTheme.TEXTURE.getLabel(), LookAndFeelTheme.NIMBUS.getLabel()};
        // ALUMINIUM's id is reported until the first applyTheme call records another theme.
        currentTheme = LookAndFeelTheme.ALUMINIUM.getId();
        overrideTheme = "";
    }

    /** The theme ids, in the order of the theme list (the same as {@link #themeIds}). */
    public static final String[] themeNames = themeIds;

    /** The id of the theme in use. */
    public static String getActiveTheme() {
        // Reads currentTheme directly and so, unlike getThemeName, never consults overrideTheme.
        return currentTheme;
    }

    /** Applies a theme by its id or label. */
    public static void setTheme(String name) {
        // Gives no result; a name that matches nothing is silently ignored and failures only reach
        // the log.
        applyThemeByName(name);
    }

    /** Applies the theme at a position of the theme list. */
    public static void setThemeIndex(int index) {
        // The success flag from applyThemeByIndex is dropped, so callers needing it should call
        // that method.
        applyThemeByIndex(index);
    }
}
