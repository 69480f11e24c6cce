/*
 * Accepts a file name by its suffix. The name is lowercased and checked against one entry of a
 * static string table: entry 1 when the constructor flag is true, entry 0 when it is false.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {
  private final boolean ignoreCase;
  ExtensionFilter(boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }
  public boolean accept(final File dir, final String name) {
    // The name is lowercased whatever the flag, and dir is never read.
    return (
      name.toLowerCase().endsWith(
        this.ignoreCase? suffixes[1] : suffixes[0]
      )
    );
  }
  private static final String[] suffixes;

  static {
    // Unpacks the masked string table
    final String[] decoded = new String[2];
    final String packed = "";
    final int[] mask = {45, 24, 63, 86, 106, 90, 95};
    int count = 0;
    int chunkLength = 4;
    int position = -1;

    while (!packed.isEmpty()) {
      ++position;
      final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        // Chunks use the same layout as the other string tables: the first is 4 chars, later
        // lengths come from the char after each chunk, and each char is XORed with 20 combined
        // with the mask entry at index mod 7.
        chars[index] = (char)(chars[index] ^ (20 ^ mask[index % 7]));
        ++index;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position >= packed.length()) {
        break;
      }
      chunkLength = packed.charAt(position);
    }
    suffixes = decoded;
  }
}
