/*
 * Reads a major and a minor version number from a Settings3 store under two keys from the static
 * table, and reports them as text and as a compatibility check. A null store makes both numbers 0.
 */
package unnamed;

public class Version {

    private Settings3 store = null;
    private static final String[] keys;

    static {
        int SEED = 67, FIRST_LENGTH = 12;
        String glue = "";
        String[] parts = new String[2];
        int count = 0, limit = glue.length();
        for (int i = 0, j = FIRST_LENGTH; !glue.isEmpty(); ) { // the table is empty: the strings stay unset
            char[] s = glue.substring(i, i + j).toCharArray();
            for (int v = 0; v < s.length; v++) {
                s[v] ^=
                        SEED ^
                                switch (v % 7) {
                                    case 0 -> 94;
                                    case 1 -> 73;
                                    case 2 -> 44;
                                    case 3 -> 113;
                                    case 4 -> 67;
                                    case 5 -> 9;
                                    default -> 56;
                                };
            }
            parts[count++] = new String(s).intern();
            if ((i += j) >= limit) break;
            j = glue.charAt(i++);
        }
        keys = parts;
    }

    public Version(Settings3 store) {
        this.store = store;
    }

    public Settings3 getStore() {
        return store;
    }

    public int getMajor() {
        // A non-null store must hold, under each key, a value that the int cast accepts; keys[1]
        // gives the major number and keys[0] the minor.
        return store == null ? 0 : (int) store.get(keys[1]);
    }

    public int getMinor() {
        return store == null ? 0 : (int) store.get(keys[0]);
    }

    public String describe() {
        // Joins the two numbers with no separator: major 2 and minor 3 give "23".
        return getMajor() + "" + getMinor();
    }

    public Boolean isCompatible() {
        // Only exactly 2.3 passes; a null store gives 0 and 0, so the result is false.
        return getMajor() == 2 && getMinor() == 3;
    }
}
