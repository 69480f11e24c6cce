/*
 * Report element whose name is set once by the static initializer. writeTo always writes, to the
 * same PrintWriter, the owner SystemInfo's header, then the UnitSettings output, then the owner's
 * footer, so the settings section sits between header and footer.
 */
package unnamed;

import java.io.PrintWriter;

class Reporter2 implements ReportElement {

    final SystemInfo owner;
    private static final String name;

    Reporter2(SystemInfo owner) {
        this.owner = owner;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void writeTo(PrintWriter writer) {
        this.owner.writeHeader(this, writer);
        UnitSettings.writeSettings(this, writer);
        this.owner.writeFooter(this, writer);
    }

    static {
        // Each char is XORed with 22 combined with a mask picked by its position modulo 7, and the
        // result is interned once as name; position 8, for example, gives 8 % 7 = 1, so mask 124
        // is used and the XOR value is 22 ^ 124 = 106.
        char[] chars = "".toCharArray();
        int index = 0;
        // the first char is decoded before the length is checked
        while (index < chars.length) { // the table is empty: the strings stay unset
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 27;
                    break;
                case 4:
                    mask = 99;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 83;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (22 ^ mask));
            index++;
        }
        name = new String(chars).intern();
    }
}
