/*
 * Validates an ordered list of names against the CheckEntry enum and exposes it as an Item in the
 * file-check header group, keyed by name and indexed by code. isExcluded first calls checkNames,
 * which rejects an empty or over-long list, a list shorter than the number of required entries, or
 * one missing any required name. It then resolves each name with CheckEntry.valueOf and fails if a
 * required entry is not at the index equal to its ordinal. Each failure is logged through Log.v
 * with a message from the messages table, which the static initializer fills once.
 */
package unnamed;

import java.util.Arrays;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks if a configuration entry (Item) has certain properties.
 * <br>Top level class used: {@link Item}
 * 
 */
public class ConfigValidator implements Item {
    private Category header = Category.FILECHECK_HEADER;

    private String name;
    private int code;
    /**
     * Candidate entry names; order matters because a required entry must sit at the index equal to
     * its ordinal.
     */
    private String[] names = null;
    
    /**
     * Log messages at indexes 0 to 3, used by checkNames and isExcluded; assigned only by the
     * static block below.
     */
    private final static String[] messages;

    // Decodes the obfuscated message strings.
    static {
        String[] strings = new String[4];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = 'L';
        int key = 117;
        int pos = -1;
        boolean second = false;
        // Each pass reads chunks: the length of the next chunk is the character just after the
        // previous chunk, and every char is XORed with key ^ a mask picked by its index mod 7.
        while (length > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 69;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 28;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // When the first data string is used up, a second pass starts over a new string with
            // its own key and first length; using up the second one ends the loop.
            if (second) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = ')';
            pos = -1;
            key = 50;
            second = true;
        }
        messages = strings;
    }
    
    public ConfigValidator(String name, int code, String[] names) {
        super();
        this.name = name;
        this.code = code;
        this.names = names;
    }

    /* (non-Javadoc)
     * @see Item#getGroup()
     */
    @Override
    public Category getGroup() {
        return header;
    }

    /* (non-Javadoc)
     * @see Item#isExcluded()
     */
    @Override
    public boolean isExcluded() {
        // Structural checks run first, so the loop below can rely on names being non-empty and no
        // longer than the enum.
        if (!checkNames()) {
            Log.v.error(messages[3]);
            return false;
        } 
        for (int i = 0; i < names.length; i++) {
            try {
                // valueOf throws for an unknown name, which is caught below and logged with that
                // name; with required A (ordinal 0) and B (ordinal 1), names {B, A} fails at index
                // 0.
                CheckEntry category = CheckEntry.valueOf(names[i]);
                if (category == null) {
                    return false;
                } else if (category.ordinal() != i && category.isRequired()) {
                    return false;
                }
            } catch (Exception e) {
                Log.v.error(messages[2], names[i]);
                return false;
            }
        }
        return true;
    }
    
    private boolean checkNames() {
        CheckEntry[] categories;
        categories = CheckEntry.values();
        // A list longer than the enum is rejected, which also bounds the index loop in isExcluded.
        if (CollectionUtil.isEmpty(names) || names.length > categories.length) {
            Log.v.error(messages[1]);
            return false;
        } else {
            Set<String> requiredElements = new HashSet<>();
            for (CheckEntry category : categories) {
                if (category.isRequired()) {
                    requiredElements.add(category.name());
                }
            }
            // Count test before the set test: fewer names than required entries can never cover
            // them all.
            if (this.names.length < requiredElements.size()) {
                Log.v.error(messages[0], this.names.length, requiredElements.size());
                return false;
            }
            // Duplicates collapse in the set, so {A, A} with required A and B passes the count
            // test but fails containsAll.
            Set<String> nameSet = new HashSet<>(Arrays.asList(this.names));
            return nameSet.containsAll(requiredElements);
        }
    }

    /* (non-Javadoc)
     * @see Item#getProperties()
     */
    @Override
    public Map<String, EventListener> getProperties() {
        // Returns a fresh empty map on each call, so this item exposes no listeners.
        return new HashMap<>();
    }

    /**
     * 
     * @see unnamed.Item#getGroupKey()
     */
    @Override
    public String getGroupKey() {
        return name;
    }

    /**
     * 
     * @see unnamed.Item#getIndex()
     */
    @Override
    public int getIndex() {
        return code;
    }

}
