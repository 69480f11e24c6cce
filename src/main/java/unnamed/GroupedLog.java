/*
 * Collects text lines under group names and renders them as text or files. Every write goes
 * through add2, which creates a group's list on first use and appends to it. Readers then walk the
 * same map: dump and format build strings, writeAll and saveLevelsToFile print to files through
 * writeLines, and entries streams (group, line) pairs. Separators and headings come from the
 * static strings table, so the static block must finish before any rendering method runs.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.util.Pair;

public class GroupedLog {
    public static final String primaryTag;
    public static final String secondaryTag;
    /**
     * Shared immutable empty list returned for absent groups; present groups return their live
     * list, so adding to a returned list changes the log.
     */
    private static final List<String> emptyList;
    /**
     * Keys are group names; each list is a CopyOnWriteArrayList from newList, so readers iterating
     * a group never see it change mid-walk.
     */
    @NotNull private final Map<String, List<String>> groups;

    private boolean enabled = false;
    /**
     * Thirteen slots read by index as separators, headings and tag sources throughout the class.
     */
    private static final String[] strings;

    static {
        // Two encoded blocks, each a run of chunks whose length is given by the char before them
        String[] decoded = new String[13];
        // Number of chunks stored so far, and the next free slot in decoded.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 6;
        // Starts at -1 because the loop increments before reading; later the increment steps past
        // the length char.
        int position = -1;
        int key = 28;
        boolean lastBlock = false;

        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                char mask;
                // The mask repeats every seven chars, and each char is XORed with key ^ mask.
                switch (index % 7) {
                    case 0:
                        mask = 'H';
                        break;
                    case 1:
                        mask = 'W';
                        break;
                    case 2:
                        mask = '3';
                        break;
                    case 3:
                        mask = '1';
                        break;
                    case 4:
                        mask = 'n';
                        break;
                    case 5:
                        mask = 'f';
                        break;
                    default:
                        mask = 'J';
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            // Example: with chunkLength 6, chars 0..5 become one entry; position then moves to 6,
            // the char there gives the next length, and the increment moves reading to 7.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The second block has ended, so the table is complete.
            if (lastBlock)
                break;

            // Switches to the second block, with its own first length and key.
            data = "";
            dataLength = data.length();
            chunkLength = 29;
            position = -1;
            key = 14;
            lastBlock = true;
        }

        strings = decoded;
        // Both tags are built from fixed slots of the table, so they depend on its order.
        primaryTag = new Message2(decoded[2]).toString();
        secondaryTag = new Message2(decoded[11]).toString();
        emptyList = List.of();
    }

    public int size2() { return this.groups.size(); }
    public boolean isEmpty() { return this.groups.isEmpty(); }
    public void setEnabled(boolean b) { this.enabled = b; }
    public boolean getEnabled() { return this.enabled; }

    public GroupedLog() {
        groups = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * Null group or message is dropped silently; add2 is also synchronized on this object, which
     * is reentrant.
     */
    public synchronized void addAndLog(String group, String message, boolean verbose) {
        if (group == null || message == null)
            return;
        add2(group, message);
        if (verbose) {
            String value = group + strings[5] + message;
            Log.verbose.debug(value);
        }
    }

    /**
     * Same as the three-argument form with verbose logging off.
     */
    public void addAndLog(String group, String message) { addAndLog(group, message, false); }

    public synchronized void add2(String group, String message) {
        // The first message for a group creates its list; later duplicates are appended and kept
        // in arrival order.
        List<String> list = groups.computeIfAbsent(group, this::newList);
        list.add(message);
    }

    /** Files a line of a report under its group (see {@link #add2}). */
    public void addEntry(String group, String message) {
        add2(group, message);
    }

    /** Files a line under the name of its level ({@link Level2}). */
    public void report(int level, String message) {
        Level2 known = Level2.fromValue(level);
        // An unknown level falls back to its number as the group, for example 7 files under "7".
        add2(known != null ? known.getLabel() : String.valueOf(level), message);
    }

    /** @return the whole report as text, group by group (see {@link #dump}) */
    public String getText() {
        return dump();
    }

    private List<String> newList(String group) {
        return new CopyOnWriteArrayList<>();
    }

    /**
     * An absent group gives an empty string, since joining an empty list yields "".
     */
    public String joinLines(String group) {
        List<String> list = groups.getOrDefault(group, emptyList);
        return String.join("\n", list);
    }

    public String dump() {
        StringBuilder s = new StringBuilder();
        // Groups come out in HashMap order, not insertion order.
        groups.forEach((group, list) -> {
            // A null key can reach the map through add2 callers other than addAndLog; dump leaves
            // that group out.
            if (group == null)
                return;
            String lines = String.join("\n", list);
            // The separator goes only before the second and later groups.
            if (s.length() != 0)
                s.append(strings[7]);
            s.append(group + strings[10]);
            s.append(lines);
        });
        return s.toString();
    }

    @NotNull
    public List<String> allLines() {
        ArrayList<String> list = new ArrayList<>();
        // Builds a new list, so callers can change it freely; group order is unspecified.
        groups.forEach((k, v) -> list.addAll(v));
        return list;
    }

    @NotNull
    public List<String> linesOf(@Nullable String group) {
        return groups.getOrDefault(group, emptyList);
    }

    @NotNull
    public int countOf(@Nullable String group) {
        return linesOf(group).size();
    }

    /**
     * True only when the group holds at least one line.
     */
    public boolean hasGroup(@Nullable String group) {
        if (countOf(group) > 0)
            return true;
        return false;
    }

    public String format(String prefix, boolean nested) {
        if (groups.isEmpty())
            return "";

        // A null prefix is treated as empty.
        String p = (String) CollectionUtil.orDefault(prefix, "");
        // Flat example: prefix "  ", group "a", lines x and y gives "  a" followed by "  x\n  y".
        String open = nested ? strings[3] + p : p;
        String close = nested ? strings[12] : "";
        String join = (nested ? strings[9] : "\n") + p;
        String split = nested ? strings[8] : strings[4];
        StringBuilder stringBuilder = new StringBuilder();
        groups.forEach((name, list) -> {
            // In nested mode a null result here adds the prefix and name a second time.
            String[] temporary = Settings3.getStrings();

            if (! stringBuilder.isEmpty())
                stringBuilder.append(split);
            if (nested) {
                stringBuilder.append(strings[0]).append(p).append(name).append(strings[1]);
                if (temporary == null)
                    stringBuilder.append(p).append(name);
            }
            else {
                stringBuilder.append(p).append(name);
            }
            // Collectors.joining adds open and close even when the list is empty.
            String result = list.stream().collect(Collectors.joining(join, open, close));
            stringBuilder.append(result);
        });
        return stringBuilder.toString();
    }

    public void clear() {
        groups.clear();
    }

    public boolean saveToFile(String file) {
        Settings3.getStrings();
        // The PrintWriter closes before the FileWriter, and an IOException from either is logged
        // and gives false.
        try (FileWriter writer = new FileWriter(file)) {
            try (PrintWriter w = new PrintWriter(writer)) {
                return writeAll(w);
            }
        } catch (IOException e) {
            Log.verbose.error(Log.stackTraceOf(e));
            return false;
        }
    }

    public boolean saveLevelsToFile(String file) {
        boolean success = false;
        Settings3.getStrings();

        try (FileWriter writer = new FileWriter(file)) {
            try (PrintWriter w = new PrintWriter(writer)) {
                // Four groups are written in fixed order; each writeGroup returns true, so success
                // stays false only when an IOException occurs.
                success = writeGroup(w, Level2.INFO.label());
                if (success == true)
                    success = writeGroup(w, Level2.ERROR.label());
                if (success == true)
                    success = writeGroup(w, secondaryTag);
                if (success == true)
                    success = writeGroup(w, primaryTag);
            }
        } catch (IOException e) {
            Log.verbose.error(Log.stackTraceOf(e));
        }
        return success;
    }

    private boolean writeGroup(PrintWriter w, @NotNull String group) {
        // An absent group yields the empty list, so writeLines prints nothing for it.
        List<String> list = linesOf(group);
        writeLines(w, group, list);
        return true;
    }

    public boolean writeAll(PrintWriter w) {
        groups.forEach((group, list) -> {
            writeLines(w, group, list);
        });
        return true;
    }

    private void writeLines(PrintWriter w, String group, List<String> list) {
        // Empty groups get no heading and no trailing blank line.
        if (list.isEmpty())
            return;

        String name = group + strings[6];
        w.println(name);
        list.forEach(w::println);
        w.println("");
    }

    public Stream<Pair<String, String>> entries() {
        // Lazily flattens each group into one pair per line.
        return groups.entrySet().stream()
            .flatMap(entry -> {
                String group = entry.getKey();
                List<String> list = entry.getValue();
                Stream<String> stream2 = list.stream();
                Stream<Pair<String, String>> stream3 = stream2.map(next -> {
                    Pair<String, String> pair = new Pair(group, next);
                    return pair;
                });
                return stream3;
            });
    }
}
