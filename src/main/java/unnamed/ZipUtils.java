/*
 * Zips a directory tree into an archive and unpacks archives back to disk, with helpers to read an
 * archive comment, find or list entries and copy one file out through a zip file system. Zipping
 * runs zipDirectory or zipDirectoryTo, which lists the files, then writeZip opens the output and
 * addEntries streams each file in under a name relative to the source. Extraction opens a
 * ZipInputStream over a file or stream and resolves every entry name through resolveEntry, so no
 * entry can land outside the destination. A static enabled flag, read and flipped by the extract
 * and prefix-check methods, is shared state across calls. Log text comes from a table decoded once
 * in the static initializer.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtils {
    /**
     * Shared switch, set true during class initialization; extractStream may flip it and
     * hasPrefixedEntry reads it.
     */
    private static boolean enabled;
    /**
     * Log message texts, fetched by fixed index; some are used as parameterized logger formats,
     * others are concatenated with values.
     */
    private static final String[] STRINGS;

    // Decodes the message table from two encoded blocks of length-prefixed parts.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char partLength = '\u0019';
        setEnabled(true);
        int pos = -1;
        int seed = 48;
        boolean secondBlock = false;
        // Each pass takes one part of partLength chars starting after pos, then reads the char
        // that follows as the next part's length.
        while (pos + 1 < dataLength) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period seven over the char position, and each char is XORed
                // with seed combined with that mask.
                switch (index % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // When the current block is used up, the loop either stops (second block done) or
            // restarts on the second block with its own first length and seed.
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            partLength = '\u001c';
            pos = -1;
            seed = 33;
            secondBlock = true;
        }
        STRINGS = decoded;
    }

    private ZipUtils() {}

    /**
     * The archive path comes from AppInfo.resolvePath on the directory; everything else is
     * delegated to zipDirectoryTo.
     */
    public static boolean zipDirectory(@NotNull Path dir, @Nullable String zipComment, @NotNull AppInfo context, boolean log) {
        Path zipPath = context.resolvePath(dir, false);
        return zipDirectoryTo(dir, zipComment, zipPath, log);
    }

    /**
     * Returns false, without throwing, both when the source is missing and when listing or writing
     * fails; the failure is logged with the source path.
     */
    public static boolean zipDirectoryTo(@NotNull Path sourcePath, @Nullable String zipComment, @NotNull Path destPath, boolean log) {
        try {
            File sourceDir = sourcePath.toFile();
            if (!sourceDir.exists()) {
                return false;
            }

            List<String> filePaths = Checks.listFiles(sourcePath);
            writeZip(sourcePath, zipComment, destPath, filePaths, log);
            return true;
        } catch (Exception ex) {
            Log.logger.error(STRINGS[6], sourcePath, ex.getMessage());
            return false;
        }
    }

    /**
     * A null list returns before the output stream is opened, so no destination file is created or
     * truncated in that case.
     */
    public static void writeZip(@NotNull Path sourcePath, @Nullable String zipComment, @NotNull Path destPath, @NotNull List<String> filePaths, boolean log) throws IOException {
        if (filePaths == null) {
            return;
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(destPath.toFile()))) {
            if (log) Log.logger.info(STRINGS[3], destPath);

            // The archive comment is set only when CollectionUtil.isEmpty reports it non-empty, so
            // a null or empty comment leaves the archive without one.
            if (!CollectionUtil.isEmpty(zipComment)) zos.setComment(zipComment);
            addEntries(sourcePath, filePaths, zos, log);

            if (log) Log.logger.info(STRINGS[4], destPath);
        }
    }

    /**
     * Each listed path is made relative to sourcePath, so a file /src/a/b.txt under /src is stored
     * as the entry for a/b.txt.
     */
    public static void addEntries(Path sourcePath, List<String> filePaths, ZipOutputStream zos, boolean log) throws IOException {
        byte[] buf = new byte[2048];
        int len;
        ZipEntry ze;
        Path ep;
        for (String path : filePaths) {
            ep = Paths.get(path);
            ep = sourcePath.relativize(ep);
            // The source directory itself relativizes to an empty path and is skipped, since it
            // would give an entry with no name.
            if (CollectionUtil.isEmpty(ep)) {
                continue;
            }

            String entryName = Checks.toEntryName(ep);
            if (log) Log.logger.info(STRINGS[10], entryName);

            ze = new ZipEntry(entryName);
            // Entries are written in list order; only file contents are copied, so the list is
            // expected to name readable files.
            zos.putNextEntry(ze);
            try (InputStream is = new FileInputStream(path)) {
                while ((len = is.read(buf)) > 0) {
                    zos.write(buf, 0, len);
                }
            }
        }
    }

    public static String readZipComment(String zipFileName) {
        return readZipComment(new File(zipFileName));
    }

    /**
     * Returns an empty string, after logging, when the archive cannot be opened; an archive
     * without a comment yields whatever ZipFile.getComment gives.
     */
    public static String readZipComment(File zipFile) {
        try (ZipFile zipFilew = new ZipFile(zipFile)) {
            return zipFilew.getComment();
        } catch (Exception ex) {
            Log.logger.error(STRINGS[0] + zipFile + "\n" + ex.getMessage());
        }
        return "";
    }

    /**
     * Writes every entry under destDirPath, creating parent folders for each entry first, and
     * returns true unless an IOException escapes; the stream passed in is closed at the end.
     */
    public static Boolean extractStream(InputStream is, Path destDirPath) throws IOException {
        boolean bl = isEnabled();
        File destDir = destDirPath.toFile();

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        ZipInputStream zis = new ZipInputStream(is);
        byte[] buffer = new byte[1024];

        ZipEntry ze = zis.getNextEntry();
        while (ze != null) {
            String fileName = ze.getName();
            // resolveEntry throws for a name that would escape the destination, which stops the
            // whole extraction.
            Path filePath = resolveEntry(destDirPath, fileName);
            File newFile = filePath.toFile();

            String dp = newFile.getParent();
            new File(dp).mkdirs();

            if (ze.isDirectory()) {
                newFile.mkdirs();
            } else {
                FileOutputStream fos = new FileOutputStream(newFile);

                int len;
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }

                fos.close();
            }
            ze = zis.getNextEntry();
        }
        zis.closeEntry();
        zis.close();

        // The flag is set to the opposite of its value at entry, and only while GlobalState
        // reports active.
        if (GlobalState.isActive()) setEnabled(!bl);

        return true;
    }

    /**
     * With appendCanonicalName, the archive unpacks into a subfolder named after the sanitized
     * file name, for example data.zip under out goes into out plus that name.
     */
    public static Boolean extractFile(File file, Path destDirPath, boolean appendCanonicalName) {
        try {
            if (appendCanonicalName) {
                destDirPath = destDirPath.resolve(AppInfo.sanitizeName(file.getName()));
            }

            // A destination rejected by Checks.isValidPath is reported as already existing, caught
            // below, logged and turned into false.
            if (!Checks.isValidPath(destDirPath, false)) {
                throw new FileAlreadyExistsException(destDirPath.toString());
            }

            InputStream is = new FileInputStream(file);

            return extractStream(is, destDirPath);
        } catch (Exception ex) {
            Log.logger.error(STRINGS[11] + file + STRINGS[2] + destDirPath);
            Log.logger.error(Log.stackTraceOf(ex));
            return false;
        }
    }

    /**
     * Scans file entries until one starts with the stored prefix; while the enabled flag is false
     * the result is forced to false, so every entry is read and false is returned.
     */
    public static Boolean hasPrefixedEntry(String zipFileName) throws IOException {
        boolean bl = isEnabled();
        FileInputStream fis = new FileInputStream(zipFileName);
        ZipInputStream zis = new ZipInputStream(fis);
        boolean prefixDetected = false;
        ZipEntry ze = zis.getNextEntry();

        if (!bl) {
            GlobalState.setFlagged(!GlobalState.isFlagged());
        }

        while (ze != null && !prefixDetected) {
            if (!ze.isDirectory()) {
                prefixDetected = ze.getName().startsWith(STRINGS[12]);
                if (!bl) {
                    prefixDetected = false;
                }
            }
            ze = zis.getNextEntry();
        }
        zis.closeEntry();
        zis.close();
        return prefixDetected;
    }

    /**
     * A missing archive and other read failures get separate log messages; both return false.
     */
    public static boolean extractZip(Path sourceDir, Path zipPath) {
        try (InputStream is = new FileInputStream(zipPath.toFile())) {
            extractEntries(sourceDir, is);
            return true;
        } catch (FileNotFoundException ex) {
            Log.logger.error(STRINGS[8] + zipPath + STRINGS[7]);
        } catch (IOException ex) {
            Log.logger.error(STRINGS[5] + zipPath + STRINGS[1]);
            Log.logger.error(Log.stackTraceOf(ex));
        }
        return false;
    }

    /**
     * Unlike extractStream, a failed copy of one file is logged and extraction goes on with the
     * next entry; only directory entries that neither exist nor pass Checks.isValidPath are
     * logged.
     */
    public static void extractEntries(Path destDirPath, InputStream is) throws IOException {
        ZipEntry entry;
        try (ZipInputStream zipIn = new ZipInputStream(is)) {
            entry = zipIn.getNextEntry();
            while (entry != null) {
                Path filePath = resolveEntry(destDirPath, entry.getName());

                if (entry.isDirectory()) {
                    if (!filePath.toFile().exists() && !Checks.isValidPath(filePath, false)) {
                        Log.logger.error(filePath + STRINGS[9]);
                    }
                } else {
                    File file = filePath.toFile();
                    Checks.prepareFile(file);
                    // The output is opened without append, so an existing file at that path is
                    // overwritten.
                    try (FileOutputStream fos = new FileOutputStream(file, false)) {
                        IOUtils.copy(zipIn, fos);
                    } catch (Exception ex) {
                        Log.logger.error(Log.stackTraceOf(ex));
                    }
                }

                entry = zipIn.getNextEntry();
            }
        }
    }

    /**
     * Files.copy is called without options, so an existing dest makes the copy fail and the method
     * returns false.
     */
    public static boolean copyFromZipFileSystem(@NotNull Path zipPath, @NotNull Path src, @NotNull Path dest) {
        try (FileSystem fileSystem = FileSystems.newFileSystem(zipPath)) {
            Path fileToCopy = fileSystem.getPath(src.toString());
            Files.copy(fileToCopy, dest);
        } catch (Exception ex) {
            Log.logger.error(Log.stackTraceOf(ex));
            return false;
        }
        return true;
    }

    @Nullable
    public static ZipEntry getZipEntry(@NotNull Path src, ZipFile zipFile) {
        // Tries the path text as given first, then the name Checks.toEntryName builds, the same
        // form addEntries uses when writing.
        ZipEntry zipEntry = zipFile.getEntry(src.toString());
        if (zipEntry != null) {
            return zipEntry;
        }
        return zipFile.getEntry(Checks.toEntryName(src));
    }

    /**
     * Returns null when the archive cannot be opened; the ZipFile is not closed here, since the
     * returned enumeration reads from it.
     */
    public static Enumeration<? extends ZipEntry> listZipEntries(Path zipPath) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath.toFile());
        } catch (Exception ex1) {
            System.out.println(ex1);
            return null;
        }

        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        return entries;
    }

    /**
     * Both paths are normalized before the prefix test, so an entry like ../x under /out becomes
     * /x, fails startsWith and throws with the entry name.
     */
    private static Path resolveEntry(Path destDirPath, String entryName) throws IOException {
        Path base = destDirPath.toAbsolutePath().normalize();
        Path target = base.resolve(entryName).normalize();
        if (!target.startsWith(base)) {
            throw new IOException(entryName);
        }
        // The returned path is built from the original destination and name, not from the
        // normalized absolute form used for the check.
        return destDirPath.resolve(entryName);
    }

    public static void setEnabled(boolean enabled) {
        ZipUtils.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }
}
