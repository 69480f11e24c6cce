/*
 * Serves as the base for resources whose entries are ContentSource objects: each subclass supplies
 * its location, file info and path, while the constructor fixes the entry class handed to
 * EntrySource. Two static helpers stand apart from instances: checkWorkingDir inspects the current
 * working directory and logs a diagnostic trail, and openStream opens a stream for a locator and
 * key under the default load context. The string table is built in the static block before any of
 * these run.
 */
package app.resource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import annotations.NotNull;
import unnamed.AppInfo;
import unnamed.Log;

/**
 * Type of source that can open stream
 */
public abstract class Resource extends EntrySource<ContentSource> {

    private static final String[] STRINGS;

    static {
        String[] strings = new String[12];
        // The second decode run starts at the slot count the first returns, so its strings follow
        // on in the same twelve-slot array without overlap.
        int count = decode("", '%', 118, strings, 0);
        decode("", '\u0010', 49, strings, count);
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
                        mask = 41;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 2;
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

    public static boolean checkWorkingDir() {
        StringBuilder diag = new StringBuilder(STRINGS[5]);
        // outcome starts as one message and is switched only after every step succeeds, so the
        // finally block logs which way the check ended.
        String outcome = STRINGS[10];

        try {
            //noinspection ConstantConditions
            Optional<Path> workingPath = Optional.ofNullable(Paths.get("")) //
                .map(Path::toAbsolutePath) //
                .map(Path::normalize);
            // If the working path is absent, a placeholder from the table is shown instead of
            // throwing.
            String workingPathStr = workingPath.map(Path::toString) //
                .orElse(STRINGS[7]);

            diag.append(STRINGS[1] + workingPathStr);

            // getFileName gives the last name element, or null for a root path, which the Optional
            // turns into the fallback name below.
            var fileNameOptional = workingPath.map(Path::getFileName) //
                .map(Path::toString);

            String workingDirName = fileNameOptional //
                .orElse(STRINGS[6]);

            // The directory counts as the jar directory only when its last name equals table entry
            // 2; a missing name gives false.
            Boolean isJar = fileNameOptional.map(STRINGS[2]::equals).orElse(false);
            diag.append(STRINGS[4] + workingDirName);

            boolean isJarWorkingDir = Boolean.TRUE.equals(isJar);
            String isJarStr = isJarWorkingDir ? STRINGS[11] : STRINGS[8];
            diag.append(STRINGS[3] + isJarStr);

            // Set just before returning so the finally block logs it; the return value is kept
            // while finally runs.
            outcome = STRINGS[9];
            return isJarWorkingDir;
        } catch (Exception e) {
            // Any failure is logged with its message and control falls through to return false.
            Log.log.error(STRINGS[0], e.getMessage());
        } finally {
            // Runs on both the return and the exception path, so the outcome and the gathered
            // diagnostics are logged every time.
            Log.log.debug(outcome);
            Log.log.debug(diag.toString());
        }
        return false;
    }

    @Override
    public Resource filter(final ValueHandle<? super ContentSource> byEntryType) {
        return ((Resource) super.filter(byEntryType));
    }

    protected Resource(@NotNull LoadContext context) {
        // Passes the entry class matching the ContentSource type argument of EntrySource.
        super(ContentSource.class, context);
    }

    @Override
    public abstract Location<?> getLocation();

    public abstract AppInfo getFileInfo();

    /** The kind of the content (see {@link #getFileInfo()}). */
    public AppInfo getMeta() {
        // Delegates to getFileInfo, so subclasses change both by overriding that one method.
        return getFileInfo();
    }

    public abstract String getPath();

    public static <K> InputStream openStream(final Locator<K> locator, final K key) throws IOException {
        Location<K> location = new Location<>(locator, key);
        // The key is read back from a Location built from the locator and key, then opened under
        // LoadContext.DEFAULT; the caller owns the returned stream and must close it.
        return locator.open(LoadContext.DEFAULT, location.getKey()).getContent().openStream();
    }

}
