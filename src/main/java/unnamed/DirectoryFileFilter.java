/*
 * File-chooser filter that accepts only directories and reports a description string built once in
 * a static initializer.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter to only accept directories for the file chooser.
 */
public class DirectoryFileFilter extends FileFilter {
    private static final String description;

    // Decodes the packed description
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // The guard skips the do-while loop for an empty array, which would otherwise index
        // element zero.
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0: mask = 22; break;
                case 1: mask = 117; break;
                case 2: mask = 43; break;
                case 3: mask = 102; break;
                case 4: mask = 115; break;
                case 5: mask = 97; break;
                default: mask = 68; break;
            }
            // Each character is XORed with 29 combined with a mask chosen by its position modulo
            // 7, so the same seven masks repeat along the string.
            chars[index] = (char) (chars[index] ^ (29 ^ mask));
            index++;
        } while (index < chars.length);
        description = new String(chars).intern();
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory();
    }

    @Override
    public String getDescription() {
        return description;
    }
}
