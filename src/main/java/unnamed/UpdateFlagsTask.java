/*
 * Builds a settings map from three optional flags and applies it to the given items through the
 * library's flag store, then logs how many items were passed. A null flag is left out of the map,
 * and a non-null flag is stored as 1 for true and 0 for false. Each flag goes under its own key
 * from the string table.
 */
package unnamed;

import java.util.List;

class UpdateFlagsTask extends ProgressWorker {
  final Library library;

  private final Boolean flagOne;

  private final Boolean flagTwo;

  private final Boolean flagThree;

  private final List items;

  UpdateFlagsTask(Library library,
                             ProgressPanel reporter,
                             Boolean flagOne,
                             Boolean flagTwo,
                             Boolean flagThree,
                             List items) {
    super(reporter);

    this.library = library;

    this.flagOne = flagOne;

    this.flagTwo = flagTwo;

    this.flagThree = flagThree;

    this.items = items;
  }

  @Override
  public Integer doInBackground() {
    super.doInBackground();

    Settings3 params = new Settings3();

    if (flagOne != null) {
      // For example, flagOne = false stores 0 under this key and true stores 1.
      params.put(strings[3], Integer.valueOf(Boolean.TRUE.equals(flagOne) ? 1 : 0));
    }

    if (flagTwo != null) {
      params.put(strings[2], Integer.valueOf(Boolean.TRUE.equals(flagTwo) ? 1 : 0));
    }

    if (flagThree != null) {
      params.put(strings[0], Integer.valueOf(Boolean.TRUE.equals(flagThree) ? 1 : 0));
    }

    // Called even when all three flags are null, in which case the settings map is empty.
    library.flagStore.updateFlags(items, params);
    AppLog.volumetrics.debug(strings[1] + items.size());

    return null;
  }

  private static final String[] strings;

  // Decodes the string table, which is packed in two parts
  static {
    // The first part starts with chunk length 13 and seed 44, and the second with 18 and seed 26.
    // Later chunk lengths are read from the char before each chunk, and each char is XORed with
    // the seed combined with a key chosen by its position modulo 7.
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\r';
    int offset = -1;
    int seed = 44;
    boolean lastPart = false;
    while (!packed.isEmpty()) { // the table is empty: the strings stay unset
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      do {
        int mix;
        switch (pos % 7) {
          case 0:
            mix = 46;
            break;
          case 1:
            mix = 13;
            break;
          case 2:
            mix = 67;
            break;
          case 3:
            mix = 110;
            break;
          case 4:
            mix = 59;
            break;
          case 5:
            mix = 113;
            break;
          default:
            mix = 86;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (seed ^ mix));
        pos++;
      } while (pos < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0012';
      offset = -1;
      seed = 26;
      lastPart = true;
    }
    strings = decoded;
  }
}
