/*
 * Static helpers that turn text into Settings3 maps and string lists. The line-based methods break
 * each line into fields and each field into a key and a value, keep only the values whose key
 * equals a chosen keyTable entry, and return null for a null array. toValueArray and toEntryArray
 * copy the lists built by collectValues and collectEntries into arrays. build combines a name
 * list, properties text, block text (through parseBlocks) and tree text (through parseTree) into
 * one Settings3, and buildFromConfig feeds build from four entries of an existing Settings3. Every
 * key comes from keyTable, which the static initializer fills when the class loads.
 */
package unnamed;

import annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfigParser {

    /**
     * These three constants are read from keyTable slots 8, 0 and 7 at the end of the static
     * initializer.
     */
    public static final String headerName;
    public static final String headerKind;
    public static final String headerTag;
    /**
     * Has 26 slots, filled in order by the two loops in the static initializer; the methods read
     * it by fixed index, so slot order matters.
     */
    private static final String[] keyTable;

    /**
     * Private, so the class is only used through its static methods.
     */
    private ConfigParser() {
    }

    /**
     * For each field, the parts after the first are joined back into one trimmed value, and only
     * fields whose key equals keyTable[6] are kept. If keyTable[3] followed by the value is a
     * known Message2 key, the Message2 text is added, and the raw value is added after it when the
     * string pool is set; otherwise only the raw value is added.
     */
    public static List<String> collectEntries(@Nullable String[] lines) {
        String[] pool = DraggableTreeTable.getStringPool();
        if (lines == null) {
            return null;
        }
        List<String> entries = new ArrayList<>();
        // with the string pool present, the first row is read before the bound check
        for (int i = 0; (i == 0 && pool != null) || i < lines.length; i++) {
            String[] fields = lines[i].replace("\t", "").trim().split("");
            for (int j = 0; (j == 0 && pool != null) || j < fields.length; j++) {
                String[] parts = fields[j].trim().split("");
                if (parts.length >= 2) {
                    String key = parts[0].trim();
                    // Every part after the key is appended in order, and the whole value is
                    // trimmed once at the end rather than part by part.
                    String joined = parts[1];
                    if (parts.length > 2) {
                        for (int k = 2; k < parts.length; k++) {
                            joined = joined + "" + parts[k];
                        }
                    }
                    String value = joined.trim();
                    if (keyTable[6].equals(key)) {
                        String messageKey = keyTable[3] + value;
                        if (Message2.hasKey(messageKey)) {
                            entries.add(new Message2(messageKey).toString());
                            if (pool != null) {
                                entries.add(value);
                            }
                        } else {
                            entries.add(value);
                        }
                    }
                }
            }
        }
        return entries;
    }

    /**
     * Uses the same field walk as collectEntries but keeps values under keyTable[22] with no
     * message lookup, joining the parts with a StringBuilder.
     */
    public static List<String> collectValues(@Nullable String[] lines) {
        String[] pool = DraggableTreeTable.getStringPool();
        if (lines == null) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; (i == 0 && pool != null) || i < lines.length; i++) {
            String[] fields = lines[i].replace("\t", "").trim().split("");
            for (int j = 0; (j == 0 && pool != null) || j < fields.length; j++) {
                String[] parts = fields[j].trim().split("");
                if (parts.length >= 2) {
                    String key = parts[0].trim();
                    StringBuilder builder = new StringBuilder();
                    builder.append(parts[1]);
                    if (parts.length > 2) {
                        for (int k = 2; k < parts.length; k++) {
                            builder.append("" + parts[k]);
                        }
                    }
                    String value = builder.toString().trim();
                    if (keyTable[22].equals(key)) {
                        values.add(value);
                    }
                }
            }
        }
        return values;
    }

    /**
     * Returns null for a null array before collectValues is called; otherwise the array is sized
     * from that list and each value is stored trimmed, in list order.
     */
    public static String[] toValueArray(@Nullable String[] lines) {
        String[] pool = DraggableTreeTable.getStringPool();
        if (lines == null) {
            return null;
        }
        List<String> values = collectValues(lines);
        String[] result = new String[values.size()];
        Iterator<String> iterator = values.iterator();
        // i advances together with the iterator, so result[i] holds the i-th list element.
        for (int i = 0; (i == 0 && pool != null) || iterator.hasNext(); i++) {
            result[i] = iterator.next().trim();
        }
        return result;
    }

    /**
     * Mirrors toValueArray, but the copied list comes from collectEntries.
     */
    public static String[] toEntryArray(@Nullable String[] lines) {
        String[] pool = DraggableTreeTable.getStringPool();
        if (lines == null) {
            return null;
        }
        List<String> entries = collectEntries(lines);
        String[] result = new String[entries.size()];
        Iterator<String> iterator = entries.iterator();
        for (int i = 0; (i == 0 && pool != null) || iterator.hasNext(); i++) {
            result[i] = iterator.next().trim();
        }
        return result;
    }

    /**
     * Builds a name-to-Integer map line by line. Each field is split on keyTable[11], and only
     * fields with exactly two parts count. A keyTable[22] field sets the current name, and a later
     * keyTable[23] field in the same line stores Integer.parseInt of its value under that name.
     * name is reset to null for each line, so a count that comes before any name field is put with
     * a null name. A value that is not a decimal integer makes parseInt throw
     * NumberFormatException.
     */
    public static Settings3 parseCounts(@Nullable String[] lines) {
        String[] pool = DraggableTreeTable.getStringPool();
        if (lines == null) {
            return null;
        }
        Settings3 counts = new Settings3();
        for (int i = 0; (i == 0 && pool != null) || i < lines.length; i++) {
            String[] fields = lines[i].replace("\t", "").trim().split("");
            String name = null;
            for (int j = 0; j < fields.length; j++) {
                String[] pair = fields[j].trim().split(keyTable[11]);
                if (pair.length == 2) {
                    String key = pair[0].trim();
                    String value = pair[1].trim();
                    // The hash code only preselects a case, and equals against the table entry
                    // then decides. continue moves to the next field without reaching the put,
                    // while break falls through to the put.
                    switch (key.hashCode()) {
                        case 97427706:
                            if (!key.equals(keyTable[22])) {
                                continue;
                            }
                            name = value;
                            if (pool != null) {
                                break;
                            }
                            continue;
                        case 113126854:
                            if (!key.equals(keyTable[23])) {
                                continue;
                            }
                            break;
                        default:
                            continue;
                    }
                    counts.put(name, Integer.valueOf(Integer.parseInt(value)));
                }
            }
        }
        return counts;
    }

    /**
     * Follows the same pattern as parseCounts but stores strings: a keyTable[18] field sets the
     * current name, and a keyTable[16] field in the same line stores its value under that name.
     */
    public static Settings3 parseMap(@Nullable String[] lines) {
        String[] pool = DraggableTreeTable.getStringPool();
        if (lines == null) {
            return null;
        }
        Settings3 map = new Settings3();
        for (int i = 0; (i == 0 && pool != null) || i < lines.length; i++) {
            String[] fields = lines[i].replace("\t", "").trim().split("");
            String name = null;
            for (int j = 0; j < fields.length; j++) {
                String[] pair = fields[j].trim().split("");
                if (pair.length == 2) {
                    String key = pair[0].trim();
                    String value = pair[1].trim();
                    switch (key.hashCode()) {
                        case -494845757:
                            if (!key.equals(keyTable[16])) {
                                continue;
                            }
                            break;
                        case 97427706:
                            if (!key.equals(keyTable[18])) {
                                continue;
                            }
                            name = value;
                            if (pool != null) {
                                break;
                            }
                            continue;
                        default:
                            continue;
                    }
                    map.put((Object) name, (Object) value);
                }
            }
        }
        return map;
    }

    /**
     * Passes the entries stored under keyTable[14], [15], [2] and [25] to build as names,
     * properties, block text and tree text; an entry that is present but not a String makes its
     * cast throw ClassCastException.
     */
    public static Settings3 buildFromConfig(Settings3 config) {
        return build((String) config.get(keyTable[14]), (String) config.get(keyTable[15]),
                (String) config.get(keyTable[2]), (String) config.get(keyTable[25]));
    }

    /**
     * Builds a list of blocks. A keyTable[21] line starts a block that holds the line's value
     * under keyTable[9] and an empty Settings3 under keyTable[17], and that block becomes current.
     * A keyTable[19] line splits its value into name/entry pairs and stores each pair that has an
     * entry in the map current holds under keyTable[17]. For this to work, a keyTable[21] line has
     * to come before any keyTable[19] line.
     */
    public static ArrayList<Settings3> parseBlocks(String data) {
        if (data == null) {
            return null;
        }
        ArrayList<Settings3> blocks = new ArrayList<>();
        String text = data.replace("\n", " ").replace("\t", "");
        Settings3 current = null;
        String[] sections = text.split("");
        for (int i = 0; i < sections.length; i++) {
            String[] lines = sections[i].split("");
            for (int j = 0; j < lines.length; j++) {
                String[] parts = lines[j].split("");
                String key = parts[0].trim();
                // value stays null when a line has only a key, and the check below then skips that
                // line.
                String value = null;
                if (parts.length > 1) {
                    String joined = parts[1];
                    for (int k = 2; k < parts.length; k++) {
                        joined = joined + "" + parts[k];
                    }
                    value = joined.trim();
                }
                if (value != null) {
                    switch (key.hashCode()) {
                        case -1413851135:
                            if (key.equals(keyTable[21])) {
                                Settings3 block = new Settings3();
                                block.put(keyTable[17], new Settings3());
                                // The block is added to the list before its value is put, but the
                                // list holds the same object, so the later put still shows through
                                // the list.
                                blocks.add(block);
                                block.put((Object) keyTable[9], (Object) value);
                                current = block;
                            }
                            break;
                        case 195240180:
                            if (key.equals(keyTable[19])) {
                                String[] pairs = value.split("");
                                for (int k = 0; k < pairs.length; k++) {
                                    String[] pair = pairs[k].trim().split("");
                                    String name = pair[0].trim();
                                    String entry = null;
                                    if (pair.length > 1) {
                                        entry = pair[1].trim();
                                    }
                                    if (entry != null) {
                                        ((Settings3) current.get(keyTable[17])).put((Object) name, (Object) entry);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return blocks;
    }

    /**
     * Builds a map keyed by node value. A keyTable[12] line creates a node holding an empty
     * Settings3 under keyTable[5], puts it in tree under the line's value and makes it current. A
     * keyTable[4] line stores its value under keyTable[20] in current. A keyTable[13] line stores
     * name/entry pairs in the Settings3 that current holds under keyTable[17]. Because current
     * starts as null, a keyTable[12] line has to come before the other two kinds.
     */
    public static Settings3 parseTree(String data) {
        if (data == null) {
            return null;
        }
        Settings3 tree = new Settings3();
        Settings3 current = null;
        String[] lines = data.split("");
        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split("");
            String key = parts[0].trim();
            String value = null;
            if (parts.length > 1) {
                String joined = parts[1];
                for (int k = 2; k < parts.length; k++) {
                    joined = joined + "" + parts[k];
                }
                value = joined.trim();
            }
            if (value != null) {
                switch (key.hashCode()) {
                    case 3373707:
                        if (key.equals(keyTable[12])) {
                            Settings3 node = new Settings3();
                            node.put(keyTable[5], new Settings3());
                            tree.put(value, node);
                            current = node;
                        }
                        break;
                    case 3575610:
                        if (key.equals(keyTable[4])) {
                            current.put((Object) keyTable[20], (Object) value);
                        }
                        break;
                    case 195240180:
                        if (key.equals(keyTable[13])) {
                            String[] pairs = value.split("");
                            for (int k = 0; k < pairs.length; k++) {
                                String[] pair = pairs[k].trim().split("");
                                String name = pair[0].trim();
                                String entry = null;
                                if (pair.length > 1) {
                                    entry = pair[1].trim();
                                }
                                if (entry != null) {
                                    ((Settings3) current.get(keyTable[17])).put((Object) name, (Object) entry);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return tree;
    }

    /**
     * Each input is used only when CollectionUtil.isNullOrEmpty is false for it, so a null or
     * empty input leaves its key absent. Names are split into an array under keyTable[24],
     * properties are loaded into result itself, block text becomes a list under keyTable[1], and
     * tree text becomes a Settings3 under keyTable[10].
     */
    public static Settings3 build(String names, String properties, String blockText, String treeText) {
        Settings3 result = new Settings3();
        if (!CollectionUtil.isNullOrEmpty(names)) {
            result.put(keyTable[24], names.split(""));
        }
        if (!CollectionUtil.isNullOrEmpty(properties)) {
            result.loadProperties(properties);
        }
        if (!CollectionUtil.isNullOrEmpty(blockText)) {
            ArrayList<Settings3> blocks = parseBlocks(blockText);
            result.put(keyTable[1], blocks);
        }
        if (!CollectionUtil.isNullOrEmpty(treeText)) {
            Settings3 tree = parseTree(treeText);
            result.put(keyTable[10], tree);
        }
        return result;
    }

    static {
        // Fills table in order from two packed strings. Each chunk's characters are XORed with the
        // block key combined with a mask picked by position modulo 7; for example, position 9
        // gives 9 % 7 = 2, so mask 18 is used and the char is XORed with 60 ^ 18 = 46. Each
        // decoded chunk is interned and stored at the next index, count.
        String[] table = new String[26];
        int count = 0;

        // first block: length-prefixed chunks, decoded with key 60
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 16;
        // pos starts at -1 and is incremented before each substring, so the first chunk starts at
        // index 0 and each later chunk starts just after the length char that precedes it.
        int pos = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (60 ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            // The loop stops once pos reaches the packed length; otherwise the char at pos gives
            // the next chunk's length.
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }

        // second block: length-prefixed chunks, decoded with key 126
        packed = "";
        packedLength = packed.length();
        chunkLength = 9;
        pos = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (126 ^ mask));
                index++;
            } while (index < chars.length);
            // count carries on from the first loop, so this block's strings take the slots right
            // after the first block's.
            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }

        // The header constants are read only after both loops have finished filling the table.
        keyTable = table;
        headerName = table[8];
        headerTag = table[0];
        headerKind = table[7];
    }

}
