/*
 * Represents a resource with no content: it reports that it does not exist, has zero size, an
 * empty path and the in-memory type, and each entry it creates is an empty content source. The
 * locator and the factory newEmptyEntry are static, so other resources reuse them without an
 * instance; FileResource falls back on newEmptyEntry when its file is unavailable. The string
 * table is filled once in the static block, before the locator is built from it.
 */
package app.resource;

import annotations.NotNull;
import unnamed.AppInfo;

@Deprecated
public class EmptyResource extends Resource {

    static final byte[] EMPTY_BYTES;

    /**
     * Built once in the static block, so every instance returns this same object from getLocation.
     */
    protected static final Location<String> emptyLocator;

    /**
     * Stored exactly as passed to the constructor and read only by toString.
     */
    @NotNull
    private Object[] values;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[2];
        decode("", '\'', 33, strings, 0);
        STRINGS = strings;
        EMPTY_BYTES = new byte[0];
        // Must come after STRINGS is assigned, because the locator's key is read from that table.
        emptyLocator = new Location<>(Locator.BY_NAME, STRINGS[1]);
    }

    /** Decodes a run of length-prefixed strings into {@code out} and returns the next free slot. */
    private static int decode(String data, int length, int key, String[] out, int count) {
        if (data.isEmpty()) return count; // the table is empty: the strings stay unset
        // pos starts one before the data so the pos++ at the top of each pass lands on the first
        // segment; afterwards pos += length leaves pos on the length char of the next segment,
        // which the next pos++ skips.
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + length).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 105;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                // Each char is XORed with the key combined with one of seven masks picked by its
                // index modulo 7; the method returns count plus the number of segments written.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            length = data.charAt(pos);
        }
    }

    protected EmptyResource(LoadContext context, final Object... values) {
        super(context);
        this.values = values;
    }

    @Override
    protected ContentSource createEntry() {
        return newEmptyEntry();
    }

    protected static ContentSource newEmptyEntry() {
        return new EmptyContentSource();
    }

    @Override
    public boolean checkExists(boolean refresh) {
        // Always false, whatever refresh says, since nothing backs this resource.
        return false;
    }

    @Override
    protected <G> boolean sameSourceAs(final EntrySource<G> other) {
        // Only the same instance counts as the same source, so two distinct empty resources never
        // match.
        if (other == this) {
            return true;
        }
        return false;
    }

    @Override
    public long getSize(boolean isReader) { return 0; }

    @Override
    public long getFileSize() {
        return 0; //Not backed by a file
    }

    @Override
    public String toString() {
        return STRINGS[0] + String.valueOf(values);
    }

    @Override
    public SourceType getType() {
        return SourceType.RAM;
    }

    @Override
    public AppInfo getFileInfo() {
        return AppInfo.EMPTY;
    }

    @Override
    public String getPath() {
        return "";
    }

    @Override
    public Location<?> getLocation() {
        return emptyLocator;
    }

}
