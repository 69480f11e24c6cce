/*
 * Supplies a node type whose type name is computed once, at class initialization, by transforming
 * a character array and interning the result; getTypeName then returns that same shared string on
 * every call.
 */
package unnamed;

import annotations.Exported;

class NamedNode extends Document3 {
    private final static String typeName;

    // Decodes the encoded type name.
    static {
        char[] result = "".toCharArray();
        int key = 20;
        int pos = 0;
        while (pos < result.length) { // the table is empty: the name stays unset
            int salt;
            switch (pos % 7) {
                case 0:
                    salt = 101;
                    break;
                case 1:
                    salt = 55;
                    break;
                case 2:
                    salt = 42;
                    break;
                case 3:
                    salt = 24;
                    break;
                case 4:
                    salt = 82;
                    break;
                case 5:
                    salt = 25;
                    break;
                default:
                    salt = 65;
                    break;
            }
            // Each character is XORed with the fixed key combined with a salt picked by position
            // modulo 7, so the salt sequence repeats every seven characters.
            result[pos] = (char) (result[pos] ^ (key ^ salt));
            pos++;
        }
        // Interning makes every call return one shared String object.
        typeName = new String(result).intern();
    }

    @Override
    @Exported
    public String getTypeName() {
        return typeName;
    }
}
