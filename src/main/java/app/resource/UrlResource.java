package app.resource;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import annotations.NotNull;
import unnamed.AppInfo;
import unnamed.Log;

/** Resource located by a URL that points into a jar */
public class UrlResource extends Resource {

    final URL url;

    private Path path;

    private boolean exists;

    private final AppInfo fileInfo;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[2];
        decode("", '\u000f', 101, strings, 0);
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
                        mask = 97;
                        break;
                    case 1:
                        mask = 98;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 53;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 62;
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

    public UrlResource(@NotNull URL url, @NotNull Path path, @NotNull LoadContext context) {
        super(context);
        this.url = Objects.requireNonNull(url);
        this.path = Objects.requireNonNull(path);
        exists = checkExists(true);
        fileInfo = AppInfo.of(this.url.getFile());
    }

    private static boolean jarEntryExists(@NotNull URL url) {
        boolean legacyInput = EntrySource.isLegacyInput();
        try {
            URLConnection urlConnection = url.openConnection();
            if (urlConnection instanceof JarURLConnection) {
                JarURLConnection jarConnection = (JarURLConnection) urlConnection;
                URL jarFileUrl = jarConnection.getJarFileURL();
                // rejects jar locations that are not file system paths
                Paths.get(jarFileUrl.toURI());

                String path = url.getPath();
                String pathInJar = path.substring(path.indexOf('!') + 1);
                if (legacyInput) {
                    pathInJar = pathInJar.substring(1);
                }
                while (pathInJar.startsWith("")) {
                    pathInJar = pathInJar.substring(1);
                }
                JarFile jarFile = jarConnection.getJarFile();
                ZipEntry entry = jarFile.getEntry(pathInJar);
                return entry != null;
            }
        } catch (URISyntaxException | IOException e) {
            // ignore
        } catch (Exception e) {
            Log.log.error(Log.of(e));
        }
        return false;
    }

    @Override
    protected ContentSource createEntry() {
        return new UrlSource(this);
    }

    @Override
    protected <G> boolean sameSourceAs(final EntrySource<G> other) {
        if (other instanceof UrlResource) {
            UrlResource that = (UrlResource) other;
            return that.url.equals(this.url);
        }
        return false;
    }

    @Override
    public AppInfo getFileInfo() {
        return fileInfo;
    }

    @Override
    public String getPath() {
        return url.toString();
    }

    @Override
    public long getSize(boolean isReader) {
        return url.toString().length();
    }

    @Override
    public String toString() {
        var super_ = super.toString();
        var urlString = url.toString();
        return STRINGS[0] + super_ + STRINGS[1] + urlString;
    }

    @Override
    public boolean checkExists(boolean refresh) {
        if (refresh) {
            exists = jarEntryExists(url);
        }
        return exists;
    }

    @Override
    public SourceType getType() {
        return SourceType.IN_JAR_STREAM;
    }

    @Override
    public Location<?> getLocation() {
        return new Location<>(StreamKind.APP_PACKAGE, path);
    }
}
