package unnamed;

/** contains the values from a single record */
public class Record4 {
    final Number[] values;   // values in the order of the header's names
    final Header header;     // header with the value names

    public Record4(Header header) {
        this.header = header;
        this.values = new Number[header.names.size()];
    }

    /** get value @param name of output */
    public Number getByName(String name) {
        return values[header.names.indexOf(name)];
    }

    /** get value @param index of output */
    public Number getByIndex(int index) { return values[index]; }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(header.prefix);
        buf.append(strings[1]);
        for (int i=0; i<header.count(); i++) { if (i>0) buf.append(strings[0]); buf.append(header.names.get(i)); buf.append(strings[3]); buf.append(values[i]); }
        buf.append(strings[2]);
        return buf.toString();
    }

    private static final String[] strings;
    static {
        // the string table is stored XOR-encoded in two blocks with different keys
        String[] decryptedStrings = new String[4];
        int decryptedStringIndex = 0;
        String encoded = "";
        int maxIndex = "".length();
        int chunkSize = '\u0002';
        int startIndex = -1;
        int key = 38;
        boolean lastBlock = false;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            startIndex++;
            char[] chunkChars = encoded.substring(startIndex, startIndex + chunkSize).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 13; break;
                    case 1: mask = 10; break;
                    case 2: mask = 90; break;
                    case 3: mask = 110; break;
                    case 4: mask = 123; break;
                    case 5: mask = 117; break;
                    default: mask = 18; break;
                }
                chunkChars[i] = (char) (chunkChars[i] ^ (key ^ mask));
                i++;
            } while (i < chunkChars.length);
            decryptedStrings[decryptedStringIndex++] = new String(chunkChars).intern();
            if ((startIndex += chunkSize) < maxIndex) {
                chunkSize = encoded.charAt(startIndex);
            } else if (lastBlock) {
                break;
            } else {
                encoded = "";
                maxIndex = "".length();
                chunkSize = '\u0002';
                startIndex = -1;
                key = 6;
                lastBlock = true;
            }
        }
        strings = decryptedStrings;
    }
}
