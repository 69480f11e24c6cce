/*
 * Opens an item from the source and target builders at the location's path and marks it loaded.
 * When the passed item has a Subscriptions kind, the task then posts a DELETE_ITEM_GROUP action
 * for that item to the current context. Library.openItem is handed this task as its last argument.
 * A null result is logged with the path and ends the task before anything is posted. An exception
 * while posting is logged with the item's name instead of propagating.
 */
package unnamed;

class ItemDeleteTask extends ProgressWorker {
  private final Document3 item;

  private final ElementBuilder source;

  private final ElementBuilder target;

  private final ElementBuilder location;

  ItemDeleteTask(ProgressPanel reporter,
                            Document3 item,
                            ElementBuilder source,
                            ElementBuilder target,
                            ElementBuilder locations) {
    super(reporter);

    this.item = item;

    this.source = source;

    this.target = target;

    location = locations;
  }

  @Override
  public Integer doInBackground() {
    super.doInBackground();

    // Read from the passed item before openItem runs, so the outcome of the open does not affect
    // it.
    boolean subscribed = item.findKind(ItemKind.Subscriptions) != null;

    Document3 parent = Library.openItem(source, target, true, location.getPath(), false, this);

    if (parent != null) {
      parent.setLoaded(true);
    } else {
      AppLog.volumetrics.error(strings[2] + location.getPath());
      return null;
    }

    try {
      if (subscribed) {
        // The settings hold the item's key and a true flag under string-table keys, and the action
        // goes to AppContext3.getCurrent(), not to a held controller.
        Settings3 params = new Settings3();
        params.put(strings[3], item.getKey());
        params.put(strings[1], Boolean.valueOf(true));
        AppContext3.getCurrent().post(ActionType.DELETE_ITEM_GROUP, params);
      }
    } catch (Exception e) {
      AppLog.volumetrics.error(strings[0] + item.getName());
      AppLog.volumetrics.error(AppLog.describe(e));
    }

    return null;
  }

  private static final String[] strings;

  // Decodes the string table, which is packed in two parts
  static {
    // When the first part runs out, the loop restarts on the second part with its own chunk length
    // and seed, and it stops when that part runs out. Each char is XORed with the seed combined
    // with a key chosen by its position modulo 7.
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '$';
    int offset = -1;
    int seed = 53;
    boolean lastPart = false;
    while (!packed.isEmpty()) { // the table is empty: the strings stay unset
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      do {
        int mix;
        switch (pos % 7) {
          case 0:
            mix = 108;
            break;
          case 1:
            mix = 12;
            break;
          case 2:
            mix = 44;
            break;
          case 3:
            mix = 6;
            break;
          case 4:
            mix = 116;
            break;
          case 5:
            mix = 76;
            break;
          default:
            mix = 79;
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
      chunkLength = '7';
      offset = -1;
      seed = 115;
      lastPart = true;
    }
    strings = decoded;
  }
}
