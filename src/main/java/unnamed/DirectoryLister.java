/*
 * Prints one line per entry of a folder whose path comes from the string table built in the static
 * block, each line a marker followed by the entry's canonical path. Entries pass through
 * AnyNameFilter, which can change the shared static root through setRoot. When root is set, main
 * flips FlowState's toggle and gives directories the file marker after their own.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public class DirectoryLister {

    /**
     * Shared static state: AnyNameFilter writes it through setRoot, and main reads it once at
     * start.
     */
    private static String root;

    private static final String[] labels;

    static {
        int SEED = 99;
        String glue = "";
        String[] parts = new String[3];
        int count = 0, limit = glue.length();
        for (int i = 0, j = 10; !glue.isEmpty(); ) { // the table is empty: the strings stay unset
            // Each pass takes j characters starting at i; the character right after that chunk
            // gives the next chunk's length, and the loop stops once i reaches the table's end.
            char[] s = glue.substring(i, i + j).toCharArray();
            for (int v = 0; v < s.length; v++) {
                // Each character is XORed with SEED and with a key chosen by its position modulo
                // 7.
                s[v] ^=
                        SEED ^
                                switch (v % 7) {
                                    case 0 -> 117;
                                    case 1 -> 83;
                                    case 2 -> 11;
                                    case 3 -> 121;
                                    case 4 -> 79;
                                    case 5 -> 109;
                                    default -> 63;
                                };
            }
            parts[count++] = new String(s).intern();
            if ((i += j) >= limit) break;
            j = glue.charAt(i++);
        }
        labels = parts;
    }

    public static void main(String[] args) throws IOException {
        // Because root is read before listFiles, a setRoot call made by the filter during listing
        // does not affect this run.
        String root = getRoot();
        File currentFolder = new File(labels[1]);
        // listFiles returns null when the path cannot be listed, so the loop needs an existing,
        // readable directory.
        File[] files = currentFolder.listFiles(new AnyNameFilter());
        if (root != null) {
            FlowState.setToggled(!FlowState.isToggled());
        }
        for (File currentFile : files) {
            if (currentFile.isDirectory()) {
                System.out.print(labels[2]);
                // with a root set, directories also get the file marker
                if (root != null) {
                    System.out.print(labels[0]);
                }
            } else {
                System.out.print(labels[0]);
            }
            System.out.println(currentFile.getCanonicalPath());
        }
    }

    public static void setRoot(String root) {
        DirectoryLister.root = root;
    }

    public static String getRoot() {
        return root;
    }
}
