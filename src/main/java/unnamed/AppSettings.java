/*
 * Keeps one configuration, and data derived from it, in static fields shared by the whole program.
 * applyConfig stores the given Settings3 as mainConfig. For each key it finds, it fills up to nine
 * section maps, creating each on first need, with an array of one-character strings, properties
 * text, a list from ConfigParser.parseBlocks and, in the first three sections, a tree from
 * ConfigParser.parseTree. It then reads five images into a private cache that loadImage looks up.
 * While a section is still null, each per-section getter returns null, DEFAULT_SIZE or true, so
 * the getters give real values only after applyConfig. Every key comes from a string table built
 * by the static initializer, which runs before any member is used.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Every member is static, so all callers share one mainConfig, one set of sections and one image
 * cache.
 */
public class AppSettings {

    // Holds the loaded configuration, its sections and the images it refers to.

    public static final int DEFAULT_SIZE = 18;

    /**
     * Lookup keys for every method here, filled once by the static initializer and read by fixed
     * positions from 0 to 88. The same position means the same key in every method, so changing an
     * index changes which entry a method reads or writes.
     */
    private static final String[] stringTable;

    // Decodes the key table from two encoded blocks of length-prefixed chunks.
    static {
        // Sized for 89 entries, one past the highest index read, 88. count is the next free slot
        // and advances by one for each decoded chunk.
        String[] table = new String[89];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk of the first block; the encoded text supplies later lengths
        // itself, and the second block's first chunk is 18 long.
        int chunkLength = 16;
        // Starts at -1 because each pass increments pos before reading, which also steps over the
        // length character before every later chunk. Trace: the first chunk covers 0 to 15, pos
        // then becomes 16, the char at 16 gives the next length, and the next pass reads from 17.
        int pos = -1;
        // the first block is decoded with key 112, the second with key 1
        int key = 112;
        // Set once the first block is done, so reaching the end of the second block leaves the
        // loop instead of switching blocks again.
        boolean secondBlock = false;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            // Copies exactly chunkLength characters starting at pos; a length that runs past the
            // end of encoded makes substring throw StringIndexOutOfBoundsException.
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // Picks one of seven masks by position within the chunk, so the pattern restarts
                // every seven characters: j = 0 and j = 7 both use 61, and j = 8 uses 29.
                switch (j % 7) {
                    case 0:
                        mask = 61;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                // Each char is XORed with the block key combined with the position mask; with key
                // 112 and j = 8 that is 112 ^ 29 = 109.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Interning makes equal keys share one String instance. Chunks are stored in decoding
            // order across both blocks, so a table position equals the chunk's place in that
            // order.
            table[count++] = new String(chars).intern();
            // Moves pos onto the character just after the chunk; while that is still inside the
            // block, its numeric char value is the length of the next chunk.
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // At the end of a block, the loop stops after the second block; after the first, the
            // fields below are reset so the second block is read from its start with key 1.
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = 18;
            pos = -1;
            key = 1;
            secondBlock = true;
        }
        // The field is assigned only after both blocks are processed, and the keys below are read
        // from it after that.
        stringTable = table;
        // The five public keys are copied from fixed table positions; being final, they must get
        // their values here and cannot change afterwards.
        nameKey = stringTable[11];
        urlKey = stringTable[72];
        typeKey = stringTable[10];
        kindKey = stringTable[87];
        pathKey = stringTable[19];

        // A fresh Settings3 is created here, so mainConfig is not null before the first
        // applyConfig call replaces it.
        mainConfig = new Settings3();
        // Sections stay null until applyConfig meets a key that needs them; every getter below
        // treats a null section as not configured.
        sectionOne = null;
        sectionTwo = null;
        sectionThree = null;
        sectionFour = null;
        sectionFive = null;
        sectionSix = null;
        sectionSeven = null;
        sectionEight = null;
        sectionNine = null;
        // The cache object exists from class load, but entries are added only in applyConfig.
        imageCache = new Settings3();
    }

    /**
     * Public copies of five table entries for other classes; the methods in this class read
     * stringTable directly instead.
     */
    public static final String nameKey, urlKey, typeKey, kindKey, pathKey;

    /**
     * Replaced as a whole by each applyConfig call. Sections filled by an earlier call are not
     * cleared, so a later call adds to, or overwrites, their entries.
     */
    public static Settings3 mainConfig;

    /**
     * Sections one to nine share one layout: a one-character array under stringTable[30], a block
     * list under stringTable[24], properties loaded from text and, in sections one to three, a
     * tree under stringTable[0].
     */
    public static Settings3 sectionOne;

    public static Settings3 sectionTwo;

    public static Settings3 sectionThree;

    public static Settings3 sectionFour;

    public static Settings3 sectionFive;

    public static Settings3 sectionSix;

    public static Settings3 sectionSeven;

    public static Settings3 sectionEight;

    public static Settings3 sectionNine;

    /**
     * Holds the images that applyConfig reads, under fixed table keys; being private, it is
     * reached from other classes only through loadImage.
     */
    private static Settings3 imageCache;

    /**
     * Does a lookup only: it returns what applyConfig stored under the given name, cast to
     * BufferedImage, and reads no file itself; a stored value of any other type would raise
     * ClassCastException.
     */
    public static BufferedImage loadImage(String image) {
        return (BufferedImage) imageCache.get(image);
    }

    /**
     * mainConfig is set first because every step reads from it. Each step tests one key for
     * presence and then reads the value under another key. Within a section, the first step that
     * fires creates the map, and later steps add to it.
     */
    public static void applyConfig(Settings3 b) {
        mainConfig = b;

        if (mainConfig.containsKey(stringTable[54])) {
            if (sectionOne == null) sectionOne = new Settings3();
            // split("") cuts the value into one-character strings: "abc" becomes ["a", "b", "c"],
            // and an empty value gives a one-element array holding an empty string.
            sectionOne.put(stringTable[30], ((String) mainConfig.get(stringTable[26])).split(""));
        }
        if (mainConfig.containsKey(stringTable[64])) {
            if (sectionOne == null) sectionOne = new Settings3();
            // The raw string value is handed to the section's own loadProperties method instead of
            // being stored as one entry.
            sectionOne.loadProperties((String) mainConfig.get(stringTable[70]));
        }
        if (mainConfig.containsKey(stringTable[52])) {
            if (sectionOne == null) sectionOne = new Settings3();

            String blockValue;
            // The list is stored only when the value is non-null; otherwise the section is still
            // created but holds no list under stringTable[24].
            if ((blockValue = (String) mainConfig.get(stringTable[7])) != null) {
                // parseBlocks turns the block text into a list of Settings3 maps, which
                // getFirstList later returns as stored.
                ArrayList<Settings3> list = ConfigParser.parseBlocks(blockValue);
                sectionOne.put(stringTable[24], list);
            }
        }
        // The parsed tree is stored under stringTable[0], the key that getFirstMap reads.
        if (mainConfig.containsKey(stringTable[42])) {
            String treeValue = (String) mainConfig.get(stringTable[85]);
            Settings3 map = ConfigParser.parseTree(treeValue);
            sectionOne.put(stringTable[0], map);
        }
        // Section two repeats section one's four steps with its own presence and value keys, and
        // stores results under the same inner keys 30, 24 and 0.
        if (mainConfig.containsKey(stringTable[15])) {
            if (sectionTwo == null) sectionTwo = new Settings3();
            sectionTwo.put(stringTable[30], ((String) mainConfig.get(stringTable[55])).split(""));
        }
        if (mainConfig.containsKey(stringTable[66])) {
            if (sectionTwo == null) sectionTwo = new Settings3();
            sectionTwo.loadProperties((String) mainConfig.get(stringTable[78]));
        }
        if (mainConfig.containsKey(stringTable[17])) {
            if (sectionTwo == null) sectionTwo = new Settings3();

            String blockValue;
            if ((blockValue = (String) mainConfig.get(stringTable[81])) != null) {
                ArrayList<Settings3> list = ConfigParser.parseBlocks(blockValue);
                sectionTwo.put(stringTable[24], list);
            }
        }
        if (mainConfig.containsKey(stringTable[49])) {
            String treeValue = (String) mainConfig.get(stringTable[79]);
            Settings3 map = ConfigParser.parseTree(treeValue);
            sectionTwo.put(stringTable[0], map);
        }
        // Section three runs the same four steps; its tree is the last one built, since sections
        // four to nine have no tree step.
        if (mainConfig.containsKey(stringTable[56])) {
            if (sectionThree == null) sectionThree = new Settings3();
            sectionThree.put(stringTable[30], ((String) mainConfig.get(stringTable[62])).split(""));
        }
        if (mainConfig.containsKey(stringTable[86])) {
            if (sectionThree == null) sectionThree = new Settings3();
            sectionThree.loadProperties((String) mainConfig.get(stringTable[43]));
        }
        if (mainConfig.containsKey(stringTable[59])) {
            if (sectionThree == null) sectionThree = new Settings3();

            String blockValue;
            if ((blockValue = (String) mainConfig.get(stringTable[40])) != null) {
                ArrayList<Settings3> list = ConfigParser.parseBlocks(blockValue);
                sectionThree.put(stringTable[24], list);
            }
        }
        if (mainConfig.containsKey(stringTable[63])) {
            String treeValue = (String) mainConfig.get(stringTable[5]);
            Settings3 map = ConfigParser.parseTree(treeValue);
            sectionThree.put(stringTable[0], map);
        }
        // From section four on, each section has three steps only: the array, the properties text
        // and the block list.
        if (mainConfig.containsKey(stringTable[76])) {
            if (sectionFour == null) sectionFour = new Settings3();
            sectionFour.put(stringTable[30], ((String) mainConfig.get(stringTable[36])).split(""));
            ((String) mainConfig.get(stringTable[36])).split("");
        }
        if (mainConfig.containsKey(stringTable[31])) {
            if (sectionFour == null) sectionFour = new Settings3();
            sectionFour.loadProperties((String) mainConfig.get(stringTable[69]));
        }
        if (mainConfig.containsKey(stringTable[13])) {
            if (sectionFour == null) sectionFour = new Settings3();

            String blockValue;
            if ((blockValue = (String) mainConfig.get(stringTable[33])) != null) {
                ArrayList<Settings3> list = ConfigParser.parseBlocks(blockValue);
                sectionFour.put(stringTable[24], list);
            }
        }
        // Section five: the same three steps, each keyed by its own table entries.
        if (mainConfig.containsKey(stringTable[46])) {
            if (sectionFive == null) sectionFive = new Settings3();
            sectionFive.put(stringTable[30], ((String) mainConfig.get(stringTable[67])).split(""));
            ((String) mainConfig.get(stringTable[67])).split("");
        }
        if (mainConfig.containsKey(stringTable[57])) {
            if (sectionFive == null) sectionFive = new Settings3();
            sectionFive.loadProperties((String) mainConfig.get(stringTable[2]));
        }
        if (mainConfig.containsKey(stringTable[44])) {
            if (sectionFive == null) sectionFive = new Settings3();

            String blockValue;
            if ((blockValue = (String) mainConfig.get(stringTable[25])) != null) {
                ArrayList<Settings3> list = ConfigParser.parseBlocks(blockValue);
                sectionFive.put(stringTable[24], list);
            }
        }
        // Section six: the same three steps with its own keys.
        if (mainConfig.containsKey(stringTable[82])) {
            if (sectionSix == null) sectionSix = new Settings3();
            sectionSix.put(stringTable[30], ((String) mainConfig.get(stringTable[38])).split(""));
            ((String) mainConfig.get(stringTable[38])).split("");
        }
        if (mainConfig.containsKey(stringTable[9])) {
            if (sectionSix == null) sectionSix = new Settings3();
            sectionSix.loadProperties((String) mainConfig.get(stringTable[41]));
        }
        if (mainConfig.containsKey(stringTable[28])) {
            if (sectionSix == null) sectionSix = new Settings3();

            String blockValue;
            if ((blockValue = (String) mainConfig.get(stringTable[34])) != null) {
                ArrayList<Settings3> list = ConfigParser.parseBlocks(blockValue);
                sectionSix.put(stringTable[24], list);
            }
        }
        // Section seven: the same three steps with its own keys.
        if (mainConfig.containsKey(stringTable[47])) {
            if (sectionSeven == null) sectionSeven = new Settings3();
            sectionSeven.put(stringTable[30], ((String) mainConfig.get(stringTable[29])).split(""));
            ((String) mainConfig.get(stringTable[29])).split("");
        }
        if (mainConfig.containsKey(stringTable[71])) {
            if (sectionSeven == null) sectionSeven = new Settings3();
            sectionSeven.loadProperties((String) mainConfig.get(stringTable[83]));
        }
        if (mainConfig.containsKey(stringTable[75])) {
            if (sectionSeven == null) sectionSeven = new Settings3();

            String blockValue;
            if ((blockValue = (String) mainConfig.get(stringTable[65])) != null) {
                ArrayList<Settings3> list = ConfigParser.parseBlocks(blockValue);
                sectionSeven.put(stringTable[24], list);
            }
        }
        // Section eight: the same three steps with its own keys.
        if (mainConfig.containsKey(stringTable[35])) {
            if (sectionEight == null) sectionEight = new Settings3();
            sectionEight.put(stringTable[30], ((String) mainConfig.get(stringTable[32])).split(""));
            ((String) mainConfig.get(stringTable[32])).split("");
        }
        if (mainConfig.containsKey(stringTable[22])) {
            if (sectionEight == null) sectionEight = new Settings3();
            sectionEight.loadProperties((String) mainConfig.get(stringTable[1]));
        }
        if (mainConfig.containsKey(stringTable[50])) {
            if (sectionEight == null) sectionEight = new Settings3();

            String blockValue;
            if ((blockValue = (String) mainConfig.get(stringTable[16])) != null) {
                ArrayList<Settings3> list = ConfigParser.parseBlocks(blockValue);
                sectionEight.put(stringTable[24], list);
            }
        }
        // Section nine is the last one filled before the images are loaded.
        if (mainConfig.containsKey(stringTable[51])) {
            if (sectionNine == null) sectionNine = new Settings3();
            sectionNine.put(stringTable[30], ((String) mainConfig.get(stringTable[39])).split(""));
            ((String) mainConfig.get(stringTable[39])).split("");
        }
        if (mainConfig.containsKey(stringTable[73])) {
            if (sectionNine == null) sectionNine = new Settings3();
            sectionNine.loadProperties((String) mainConfig.get(stringTable[80]));
        }
        if (mainConfig.containsKey(stringTable[48])) {
            if (sectionNine == null) sectionNine = new Settings3();

            String blockValue;
            if ((blockValue = (String) mainConfig.get(stringTable[18])) != null) {
                ArrayList<Settings3> list = ConfigParser.parseBlocks(blockValue);
                sectionNine.put(stringTable[24], list);
            }
        }

        // The five image loads run on every call, whatever keys were found above. Each value from
        // mainConfig becomes a URL through ResourceLocator.toUrl, is read by ImageWriter.read and
        // is cached under its own table key.
        imageCache.put(stringTable[23],
                ImageWriter.read(ResourceLocator.toUrl((String) mainConfig.get(stringTable[37]))));
        imageCache.put(stringTable[74],
                ImageWriter.read(ResourceLocator.toUrl((String) mainConfig.get(stringTable[88]))));
        imageCache.put(stringTable[68],
                ImageWriter.read(ResourceLocator.toUrl((String) mainConfig.get(stringTable[84]))));
        imageCache.put(stringTable[60],
                ImageWriter.read(ResourceLocator.toUrl((String) mainConfig.get(stringTable[14]))));
        imageCache.put(stringTable[45],
                ImageWriter.read(ResourceLocator.toUrl((String) mainConfig.get(stringTable[77]))));
    }

    // first section methods

    public static String[] getFirstArray() {
        // Returns null while section one has not been created by applyConfig.
        final String[] arr;
        if (sectionOne == null) return null;
        if ((arr = (String[]) sectionOne.get(stringTable[53])) != null) return arr;
        return null;
    }

    public static int getFirstSize() {
        // Falls back to DEFAULT_SIZE (18) when the section or key is missing. A stored value is
        // parsed as a decimal int, so "24" gives 24, and a non-numeric value throws
        // NumberFormatException.
        if (sectionOne == null) return DEFAULT_SIZE;
        if (sectionOne.containsKey(stringTable[61])) {
            return Integer.parseInt((String) sectionOne.get(stringTable[61]));
        }
        return DEFAULT_SIZE;
    }

    public static boolean isFirstActive() {
        // Active by default: false comes only from a stored value equal, ignoring case, to
        // stringTable[3]; a missing section, a missing key or any other value gives true.
        if (sectionOne == null) return true;
        if (sectionOne.containsKey(stringTable[21])) {
            if (((String) sectionOne.get(stringTable[21]))
                    .equalsIgnoreCase(stringTable[3])) return false;
        }
        return true;
    }

    public static String getFirstName() {
        // Null both when the section is missing and when no name is stored.
        if (sectionOne == null) return null;
        String s = (String) sectionOne.get(stringTable[4]);
        if (s != null) return s;
        return null;
    }

    public static ArrayList<Settings3> getFirstList() {
        // The cast is unchecked; the list is the one parseBlocks produced in applyConfig, so its
        // elements are Settings3.
        if (sectionOne == null) return null;
        ArrayList<Settings3> list =
                (ArrayList<Settings3>) sectionOne.get(stringTable[24]);
        if (list != null) return list;
        return null;
    }

    public static Settings3 getFirstMap() {
        final Settings3 map;
        // Null while section one is missing; otherwise it returns the tree stored by applyConfig's
        // parseTree step.
        if (sectionOne == null) return null;
        if ((map = (Settings3) sectionOne.get(stringTable[0])) == null) return null;
        return map;
    }

    // second section methods

    public static String[] getSecondArray() {
        // Reads the one-character array that applyConfig stores under stringTable[30].
        if (sectionTwo == null) return null;
        String[] arr = (String[]) sectionTwo.get(stringTable[30]);
        if (arr != null) {
            return arr;
        }
        return null;
    }

    public static int getSecondSize() {
        // Same fallback and parsing rules as getFirstSize; a stored "0" parses to 0, not to
        // DEFAULT_SIZE.
        if (sectionTwo == null) return DEFAULT_SIZE;
        if (sectionTwo.containsKey(stringTable[61])) {
            return Integer.parseInt((String) sectionTwo.get(stringTable[61]));
        }
        return DEFAULT_SIZE;
    }

    public static boolean isSecondActive() {
        // A stored value matching stringTable[3] in any letter case turns the section off; the
        // value must be a String or the cast fails.
        if (sectionTwo == null) return true;
        if (sectionTwo.containsKey(stringTable[21])) {
            if (((String) sectionTwo.get(stringTable[21]))
                    .equalsIgnoreCase(stringTable[3])) {
                return false;
            }
        }
        return true;
    }

    public static String getSecondName() {
        // Null when section two was never created or holds no name.
        if (sectionTwo == null) return null;
        String b = (String) sectionTwo.get(stringTable[4]);
        if (b != null) {
            return b;
        }
        return null;
    }

    public static ArrayList<Settings3> getSecondList() {
        // Returns the block list stored by applyConfig, without copying it, so changes made by a
        // caller are seen by every later caller.
        if (sectionTwo == null) return null;
        ArrayList<Settings3> a =
                (ArrayList<Settings3>) sectionTwo.get(stringTable[24]);
        if (a != null) {
            return a;
        }
        return null;
    }

    public static Settings3 getSecondMap() {
        Settings3 e;
        // Returns the tree that applyConfig parsed for section two.
        if (sectionTwo == null) return null;
        if ((e = (Settings3) sectionTwo.get(stringTable[0])) != null) {
            return e;
        }
        return null;
    }

    // third section methods

    public static String[] getThirdArray() {
        // Reads the one-character array built from section three's value.
        if (sectionThree == null) return null;
        String[] arr = (String[]) sectionThree.get(stringTable[30]);
        if (arr != null) {
            return arr;
        }
        return null;
    }

    public static int getThirdSize() {
        // No range check is made: a stored "-5" is returned as -5.
        if (sectionThree == null) return DEFAULT_SIZE;
        if (sectionThree.containsKey(stringTable[61])) {
            return Integer.parseInt((String) sectionThree.get(stringTable[61]));
        }
        return DEFAULT_SIZE;
    }

    public static boolean isThirdActive() {
        // The same off rule as the other sections: only a case-insensitive match with
        // stringTable[3] returns false.
        if (sectionThree == null) return true;
        if (sectionThree.containsKey(stringTable[21])) {
            if (((String) sectionThree.get(stringTable[21]))
                    .equalsIgnoreCase(stringTable[3])) {
                return false;
            }
        }
        return true;
    }

    public static String getThirdName() {
        // Null when section three was never created or holds no name.
        if (sectionThree == null) return null;
        String b = (String) sectionThree.get(stringTable[4]);
        if (b != null) {
            return b;
        }
        return null;
    }

    public static ArrayList<Settings3> getThirdList() {
        // Gives the list stored by applyConfig's block step for section three.
        if (sectionThree == null) return null;
        ArrayList<Settings3> a =
                (ArrayList<Settings3>) sectionThree.get(stringTable[24]);
        if (a != null) {
            return a;
        }
        return null;
    }

    public static Settings3 getThirdMap() {
        Settings3 e;
        // Returns the last tree that applyConfig builds, the one parsed for section three.
        if (sectionThree == null) return null;
        if ((e = (Settings3) sectionThree.get(stringTable[0])) != null) {
            return e;
        }
        return null;
    }

    // fourth section methods

    public static String[] getFourthArray() {
        // Reads section four's one-character array; null while the section is missing.
        if (sectionFour == null) return null;
        String[] arr = (String[]) sectionFour.get(stringTable[30]);
        if (arr != null) {
            return arr;
        }
        return null;
    }

    public static int getFourthSize() {
        // A stored "12" gives 12; a missing section or key gives 18.
        if (sectionFour == null) return DEFAULT_SIZE;
        if (sectionFour.containsKey(stringTable[61])) {
            return Integer.parseInt((String) sectionFour.get(stringTable[61]));
        }
        return DEFAULT_SIZE;
    }

    public static boolean isFourthActive() {
        // Returns true unless the stored value matches stringTable[3], ignoring case.
        if (sectionFour == null) return true;
        if (sectionFour.containsKey(stringTable[21])) {
            if (((String) sectionFour.get(stringTable[21]))
                    .equalsIgnoreCase(stringTable[3])) {
                return false;
            }
        }
        return true;
    }

    public static String getFourthName() {
        // Null when section four was never created or holds no name.
        if (sectionFour == null) return null;
        String b = (String) sectionFour.get(stringTable[4]);
        if (b != null) {
            return b;
        }
        return null;
    }

    public static ArrayList<Settings3> getFourthList() {
        // Section four has no map getter, in line with applyConfig building no tree for it.
        if (sectionFour == null) return null;
        ArrayList<Settings3> a =
                (ArrayList<Settings3>) sectionFour.get(stringTable[24]);
        if (a != null) {
            return a;
        }
        return null;
    }

    // fifth section methods

    public static String[] getFifthArray() {
        // Reads section five's one-character array; null while the section is missing.
        if (sectionFive == null) return null;
        String[] arr = (String[]) sectionFive.get(stringTable[30]);
        if (arr != null) {
            return arr;
        }
        return null;
    }

    public static int getFifthSize() {
        // The same parsing rule as the other sections: the stored text must be a valid int, or
        // Integer.parseInt throws.
        if (sectionFive == null) return DEFAULT_SIZE;
        if (sectionFive.containsKey(stringTable[61])) {
            return Integer.parseInt((String) sectionFive.get(stringTable[61]));
        }
        return DEFAULT_SIZE;
    }

    public static boolean isFifthActive() {
        if (sectionFive == null) return true;
        if (sectionFive.containsKey(stringTable[6])) {
            if (((String) sectionFive.get(stringTable[21]))
                    .equalsIgnoreCase(stringTable[8])) {
                return false;
            }
        }
        return true;
    }

    public static String getFifthName() {
        // Null when section five was never created or holds no name.
        if (sectionFive == null) return null;
        String b = (String) sectionFive.get(stringTable[4]);
        if (b != null) {
            return b;
        }
        return null;
    }

    public static ArrayList<Settings3> getFifthList() {
        // Returns the block list stored for section five.
        if (sectionFive == null) return null;
        ArrayList<Settings3> a =
                (ArrayList<Settings3>) sectionFive.get(stringTable[24]);
        if (a != null) {
            return a;
        }
        return null;
    }

    public static Settings3 getFifthMap() {
        Settings3 e;
        if (sectionFive == null) return null;
        if ((e = (Settings3) sectionFive.get(stringTable[12])) != null) {
            return e;
        }
        return null;
    }

    // sixth section methods

    public static String[] getSixthArray() {
        // Reads section six's one-character array; null while the section is missing.
        if (sectionSix == null) return null;
        String[] arr = (String[]) sectionSix.get(stringTable[30]);
        if (arr != null) {
            return arr;
        }
        return null;
    }

    public static int getSixthSize() {
        // A missing key gives DEFAULT_SIZE, even when section six exists.
        if (sectionSix == null) return DEFAULT_SIZE;
        if (sectionSix.containsKey(stringTable[61])) {
            return Integer.parseInt((String) sectionSix.get(stringTable[61]));
        }
        return DEFAULT_SIZE;
    }

    public static boolean isSixthActive() {
        // The off check runs only when the key is present; otherwise the section counts as active.
        if (sectionSix == null) return true;
        if (sectionSix.containsKey(stringTable[21])) {
            if (((String) sectionSix.get(stringTable[21]))
                    .equalsIgnoreCase(stringTable[3])) {
                return false;
            }
        }
        return true;
    }

    public static String getSixthName() {
        // Null when section six was never created or holds no name.
        if (sectionSix == null) return null;
        String b = (String) sectionSix.get(stringTable[4]);
        if (b != null) {
            return b;
        }
        return null;
    }

    public static ArrayList<Settings3> getSixthList() {
        // Returns the block list stored for section six.
        if (sectionSix == null) return null;
        ArrayList<Settings3> a =
                (ArrayList<Settings3>) sectionSix.get(stringTable[24]);
        if (a != null) {
            return a;
        }
        return null;
    }

    // seventh section methods

    public static String[] getSeventhArray() {
        // Reads section seven's one-character array; null while the section is missing.
        if (sectionSeven == null) return null;
        String[] arr = (String[]) sectionSeven.get(stringTable[30]);
        if (arr != null) {
            return arr;
        }
        return null;
    }

    public static int getSeventhSize() {
        // A stored " 7" with a leading space is not trimmed, so Integer.parseInt throws
        // NumberFormatException.
        if (sectionSeven == null) return DEFAULT_SIZE;
        if (sectionSeven.containsKey(stringTable[61])) {
            return Integer.parseInt((String) sectionSeven.get(stringTable[61]));
        }
        return DEFAULT_SIZE;
    }

    public static boolean isSeventhActive() {
        // Returns true unless the stored value matches stringTable[3], ignoring case.
        if (sectionSeven == null) return true;
        if (sectionSeven.containsKey(stringTable[21])) {
            if (((String) sectionSeven.get(stringTable[21]))
                    .equalsIgnoreCase(stringTable[3])) {
                return false;
            }
        }
        return true;
    }

    public static String getSeventhName() {
        // Null when section seven was never created or holds no name.
        if (sectionSeven == null) return null;
        String b = (String) sectionSeven.get(stringTable[4]);
        if (b != null) {
            return b;
        }
        return null;
    }

    public static ArrayList<Settings3> getSeventhList() {
        if (sectionSeven == null) return null;
        ArrayList<Settings3> a = (ArrayList<Settings3>) sectionSeven.get(stringTable[58]);
        if (a != null) {
            return a;
        }
        return null;
    }

    // eighth section methods

    public static String[] getEighthArray() {
        // Reads section eight's one-character array; null while the section is missing.
        if (sectionEight == null) return null;
        String[] arr = (String[]) sectionEight.get(stringTable[30]);
        if (arr != null) {
            return arr;
        }
        return null;
    }

    public static int getEighthSize() {
        // Falls back to DEFAULT_SIZE when section eight or the key is missing.
        if (sectionEight == null) return DEFAULT_SIZE;
        if (sectionEight.containsKey(stringTable[61])) {
            return Integer.parseInt((String) sectionEight.get(stringTable[61]));
        }
        return DEFAULT_SIZE;
    }

    public static boolean isEighthActive() {
        // Returns true unless the stored value matches stringTable[3], ignoring case.
        if (sectionEight == null) return true;
        if (sectionEight.containsKey(stringTable[21])) {
            if (((String) sectionEight.get(stringTable[21]))
                    .equalsIgnoreCase(stringTable[3])) {
                return false;
            }
        }
        return true;
    }

    public static String getEighthName() {
        // Null when section eight was never created or holds no name.
        if (sectionEight == null) return null;
        String b = (String) sectionEight.get(stringTable[4]);
        if (b != null) {
            return b;
        }
        return null;
    }

    public static ArrayList<Settings3> getEighthList() {
        // Returns the block list stored for section eight.
        if (sectionEight == null) return null;
        ArrayList<Settings3> a =
                (ArrayList<Settings3>) sectionEight.get(stringTable[24]);
        if (a != null) {
            return a;
        }
        return null;
    }

    public static Settings3 getEighthMap() {
        Settings3 e;
        // Null while section eight is missing.
        if (sectionEight == null) return null;
        if ((e = (Settings3) sectionEight.get(stringTable[0])) != null) {
            return e;
        }
        return null;
    }

    // ninth section methods

    public static String[] getNinthArray() {
        // Reads section nine's one-character array; null while the section is missing.
        if (sectionNine == null) return null;
        String[] arr = (String[]) sectionNine.get(stringTable[30]);
        if (arr != null) {
            return arr;
        }
        return null;
    }

    public static int getNinthSize() {
        if (sectionNine == null) return DEFAULT_SIZE;
        if (sectionNine.containsKey(stringTable[20])) {
            return Integer.parseInt((String) sectionNine.get(stringTable[61]));
        }
        return DEFAULT_SIZE;
    }

    public static boolean isNinthActive() {
        // Returns true unless the stored value matches stringTable[3], ignoring case.
        if (sectionNine == null) return true;
        if (sectionNine.containsKey(stringTable[21])) {
            if (((String) sectionNine.get(stringTable[21]))
                    .equalsIgnoreCase(stringTable[3])) {
                return false;
            }
        }
        return true;
    }

    public static String getNinthName() {
        if (sectionNine == null) return null;
        String b = (String) sectionNine.get(stringTable[27]);
        if (b != null) {
            return b;
        }
        return null;
    }

    public static ArrayList<Settings3> getNinthList() {
        // Returns the block list stored for section nine, the last section filled.
        if (sectionNine == null) return null;
        ArrayList<Settings3> a = (ArrayList<Settings3>) sectionNine.get(stringTable[24]);
        if (a != null) {
            return a;
        }
        return null;
    }

    public static Settings3 getNinthMap() {
        Settings3 e;
        // Null while section nine is missing.
        if (sectionNine == null) return null;
        if ((e = (Settings3) sectionNine.get(stringTable[0])) != null) {
            return e;
        }
        return null;
    }

}
