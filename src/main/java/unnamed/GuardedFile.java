/*
 * Extends java.io.File so that creating a file and asking about it each leave a record. Every
 * constructor, and each of the six attribute queries, first passes a label from guardNames and the
 * file itself to FileUtil2.recordAccess. It then defers to the unchanged File behaviour. The
 * static block fills the labels once, before any instance exists. Subclasses such as CachedFile
 * inherit the registration through these constructors.
 */
package unnamed;

import java.io.File;
import java.net.URI;

class GuardedFile extends File {

    /**
     * Seven labels: index 5 is used for construction, and indices 0 to 4 and 6 are used for the
     * six queries.
     */
    private static final String[] guardNames;

    // Unpacks the string table in two parts; each chunk is preceded by its length.
    static {
        // Every char of a chunk is XORed with j ^ tableVal, where the table value is chosen by the
        // char's index mod 7. The result is interned and stored in the next free slot.
        String[] values = new String[7];
        int count = 0;
        String item = "";
        int itemLength = "".length();
        // The first chunk's length is this starting value, not a char of the text. Later lengths
        // are read at pos, which the loop then steps past before taking the chunk.
        int runLength = '$';
        int pos = -1;
        boolean secondPart = false;
        while (itemLength > 0) {
            pos++;
            String substring = item.substring(pos, pos + runLength);
            char[] letters = substring.toCharArray();
            int j = 55;
            int i = 0;
            do {
                int tableVal;
                switch (i % 7) {
                    case 0:
                        tableVal = 26;
                        break;
                    case 1:
                        tableVal = 21;
                        break;
                    case 2:
                        tableVal = 77;
                        break;
                    case 3:
                        tableVal = 29;
                        break;
                    case 4:
                        tableVal = 13;
                        break;
                    case 5:
                        tableVal = 87;
                        break;
                    default:
                        tableVal = 113;
                        break;
                }
                // The mask depends only on the char's position within its chunk, so equal
                // positions mod 7 get equal masks.
                int mask = j ^ tableVal;
                letters[i] ^= mask;
                i++;
            } while (i < letters.length);
            String finalString = new String(letters).intern();
            values[count++] = finalString;
            pos += runLength;
            if (pos < itemLength) {
                runLength = item.charAt(pos);
                continue;
            }
            // When the first part runs out, the loop restarts on the second part with its own
            // starting length; running out of that part ends the loop.
            if (secondPart)
                break;
            item = "";
            itemLength = "".length();
            runLength = '\u0012';
            pos = -1;
            secondPart = true;
        }
        guardNames = values;
    }

    public GuardedFile(File parent) {
        super(parent.getParentFile(), parent.getName());
        register(this);
    }

    /**
     * Records the construction of each instance under guardNames[5].
     */
    private static void register(GuardedFile gf) {
        FileUtil2.recordAccess(guardNames[5], gf);
    }

    public GuardedFile(File parent, String child) {
        super(parent, child);
        register(this);
    }

    public GuardedFile(String parent, String child) {
        super(new File(parent), child);
        register(this);
    }

    public GuardedFile(URI parent) {
        super(parent);
        register(this);
    }

    public GuardedFile(String pathname) {
        super(pathname);
        register(this);
    }

    @Override
    public boolean canRead() {
        // Each query passes its own label on before delegating, so the access is recorded even
        // when the File call returns false or zero.
        FileUtil2.recordAccess(guardNames[1], this);
        return super.canRead();
    }

    @Override
    public boolean canWrite() {
        FileUtil2.recordAccess(guardNames[3], this);
        return super.canWrite();
    }

    @Override
    public boolean exists() {
        FileUtil2.recordAccess(guardNames[4], this);
        return super.exists();
    }

    @Override
    public long lastModified() {
        FileUtil2.recordAccess(guardNames[2], this);
        return super.lastModified();
    }

    @Override
    public long length() {
        FileUtil2.recordAccess(guardNames[6], this);
        return super.length();
    }

    @Override
    public boolean canExecute() {
        FileUtil2.recordAccess(guardNames[0], this);
        return super.canExecute();
    }
}
