package app.resource;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import annotations.NotNull;
import unnamed.AppInfo;
import unnamed.FileExtension;

public class FileResource extends Resource {

    private final Location<Path> location;

    @NotNull
    protected final Path path;

    private Boolean exists; // null == not checked yet

    private static final String[] STRINGS;

    static {
        String[] strings = new String[6];
        int count = decode("", '\u0004', 113, strings, 0);
        decode("", '\n', 3, strings, count);
        STRINGS = strings;
    }

    /** Decodes a run of length-prefixed strings into {@code out} and returns the next free slot. */
    private static int decode(String data, int length, int key, String[] out, int count) {
        if (data.isEmpty()) return count; // the table is empty: the strings stay unset
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + length).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 55;
                        break;
                }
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

    protected FileResource(@NotNull Path path, @NotNull Locator<Path> locator, @NotNull Path key, final LoadContext context) {
        this(path, new Location<Path>(locator, key), context);
    }

    FileResource(@NotNull Path path, @NotNull Location<Path> location, final LoadContext context) {
        super(context);
        this.location = Objects.requireNonNull(location, STRINGS[2]);
        this.path = Objects.requireNonNull(path, STRINGS[3]);
    }

    @Override
    public SourceType getType() {
        return SourceType.FILE;
    }

    @Override
    boolean isFileBacked() {
        return true;
    }

    @Override
    public FileResource filter(final ValueHandle<? super ContentSource> byEntryType) {
        return ((FileResource) super.filter(byEntryType));
    }

    public Path getFilePath() {
        return path;
    }

    @Override
    public long getSize(boolean isReader) {
        return -1;
    }

    @Override
    public long getFileSize() {
        return path.toFile().length();
    }

    @Override
    public AppInfo getFileInfo() {
        return FileExtension.fromPath(path);
    }

    @Override
    public Location<Path> getLocation() {
        return location;
    }

    @Override
    public synchronized void invalidate(final boolean journalHas) {
        exists = null;
        super.invalidate(journalHas);
    }

    @Override
    public boolean checkExists(boolean refresh) {
        if (refresh || exists == null) {
            exists = path.toFile().exists();
        }
        return exists;
    }

    @Override
    protected synchronized ContentSource createEntry() throws IOException {
        return isAvailable() ? new FileContentSource(this) : EmptyResource.newEmptyEntry();
    }

    @Override
    protected <R> boolean sameSourceAs(final EntrySource<R> other) {
        if (other instanceof FileResource) {
            FileResource that = (FileResource) other;
            return this.location.equals(that.location);
        }
        return false;
    }

    @Override
    public String getPath() {
        return path.toString();
    }

    @Override
    public String toString() {
        var super_ = super.toString();
        var location = this.location.toString();
        var base = STRINGS[1] + super_ + STRINGS[0] + location;
        if (exists == null) {
            return STRINGS[5] + base;
        } else if (!exists) {
            return STRINGS[4] + base;
        }
        return base;
    }

}
