package unnamed;

import annotations.Nullable;

import app.resource.CodedImage;
import app.resource.ImageCodec;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;

public class FileTools {
    /** Accepts directories and files ending with the candidate extension. */
    public static final FileFilter fileFilter;
    private static final String[] _flr;

    static {
        String[] table = new String[22];
        int count = 0;
        // strings are stored as length-prefixed chunks, XOR-masked with a per-block key
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0015';
        int key = 79;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            if (data.isEmpty()) break; // the table is empty: the strings stay unset
            char[] c = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                char b;
                switch (i % 7) {
                    case 0:
                        b = 26;
                        break;
                    case 1:
                        b = 68;
                        break;
                    case 2:
                        b = 54;
                        break;
                    case 3:
                        b = 86;
                        break;
                    case 4:
                        b = 44;
                        break;
                    case 5:
                        b = 34;
                        break;
                    default:
                        b = 97;
                }
                c[i] = (char) (c[i] ^ (key ^ b));
                i++;
            } while (i < c.length);
            table[count++] = new String(c).intern();

            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // continue with the second block
            data = "";
            dataLength = data.length();
            chunkLength = '\u0004';
            key = 16;
            lastBlock = true;
            pos = -1;
        }
        _flr = table;
        fileFilter = new ExtensionFileFilter2();
    }

    /**
     * Rewrites the given file, replacing every marker line with one carrying {@code length0},
     * and keeps the original file as a backup.
     *
     * @return {@literal false} if no marker was found or the file could not be rewritten
     */
    public static boolean rewriteFile(Path filepath0, int length0) {
        final String bn = FilenameUtils.removeExtension(filepath0.getFileName().toString());
        final Path p = filepath0.getParent();

        final File rewritten_file = p.resolve(bn + _flr[1]).toFile();
        final File original_backup = p.resolve(bn + _flr[14]).toFile();
        // set once the first marker line has been replaced
        boolean tracked = false;
        String ln;
        try (BufferedReader br = new BufferedReader(new FileReader(filepath0.toFile()));
             PrintWriter pw = new PrintWriter(new FileWriter(rewritten_file))) {
            while ((ln = br.readLine()) != null) {
                if (ln.startsWith(_flr[21])) {
                    if (tracked) {
                        // a further marker is reported, but replaced as well
                        if (Log.logger != null) {
                            Log.logger.error(_flr[7] + filepath0 + _flr[16]);
                        }
                    } else {
                        tracked = true;
                    }
                    pw.println(_flr[15] + length0);
                } else {
                    pw.println(ln);
                }
            }
            if (!tracked) {
                if (Log.logger != null) {
                    Log.logger.error(_flr[10] + filepath0 + _flr[13]);
                }
                return false;
            }
        } catch (Exception ex) {
            if (Log.logger != null) {
                Log.logger.error(_flr[0] + filepath0 + " " + ex.getMessage());
            }
            return false;
        }

        try {
            Files.move(filepath0, original_backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(rewritten_file.toPath(), filepath0, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            if (Log.logger != null) {
                Log.logger.error(_flr[5] + filepath0 + " " + ex.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * Writes the entry {@code key} with {@code value} into the given file: an existing entry for
     * the key is replaced, otherwise the entry is put before the marker line (if
     * {@code beforeMarker}) or appended. The original file is kept as a backup.
     *
     * @return {@literal false} if the file could not be written
     */
    public static boolean insertEntry(File file0, String key, String value, boolean beforeMarker) {
        String current_ln;
        String ext = FilenameUtils.getExtension(file0.getName());
        String fname = FilenameUtils.removeExtension(file0.getAbsolutePath());

        // set to 1 once the entry has been written
        int pos = 0;
        final String marker = _flr[18];
        try {
            FileReader fileReader = new FileReader(file0);
            BufferedReader br = new BufferedReader(fileReader);
            FileWriter fileWriter = null;
            PrintWriter pw = null;
            try {
                fileWriter = new FileWriter(fname + _flr[20]);
                pw = new PrintWriter(fileWriter);
            } catch (IOException ex) {
                Log.logger.debug(Log.describe(ex));
            }
            if (pw != null) {
                current_ln = br.readLine();
                while (current_ln != null) {
                    if (pos != 0) {
                        pw.println(current_ln);
                    } else if (current_ln.contains(_flr[6])) {
                        if (current_ln.split(_flr[11])[0].toUpperCase()
                                .equals(key.toUpperCase())) {
                            pos = 1;
                            pw.println(key + _flr[3] + value);
                        } else {
                            pw.println(current_ln);
                        }
                    } else if (beforeMarker && current_ln.toUpperCase().equals(marker)) {
                        pw.println(key + _flr[8] + value);
                        pos = 1;
                        pw.println(marker);
                    } else {
                        pw.println(current_ln);
                    }
                    current_ln = br.readLine();
                }
                if (pos == 0) {
                    pw.println(key + _flr[8] + value);
                }
                while (current_ln != null) {
                    pw.println(current_ln);
                    current_ln = br.readLine();
                }
            }
            br.close();
            fileReader.close();
            pw.close();

            final File original_file = FileUtil2.toFile(fname + _flr[12]);
            if (original_file.exists()) {
                original_file.delete();
            }

            final File new_file = FileUtil2.toFile(fname + (ext.isEmpty() ? "" : ".") + ext);
            new_file.renameTo(original_file);
            FileUtil2.toFile(fname + _flr[1]).renameTo(new_file);
            return true;
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            JOptionPane.showMessageDialog(null, ex.getMessage(),
                    _flr[19],
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }
    }

    /** Returns whether the candidate has both the primary and the secondary image. */
    public static boolean hasRequiredImages(Candidate candidate) {
        return candidate.hasImage(ImageRequest.PRIMARY) && candidate.hasImage(ImageRequest.SECONDARY);
    }


    /** Collects the candidates in the given directory that fit the given {@link ScanMode}. */
    public static List<Candidate> findMatches(File dir, ScanMode mode) {
        return findMatches(dir, null, mode);
    }

    public static List<Candidate> findMatches(File dir) {
        return findMatches(dir, ScanMode.SCAN_ONLY);
    }

    public static List<Candidate> findMatches(File dir, List<Candidate> lm) {
        return findMatches(dir, lm, ScanMode.SCAN_ONLY);
    }

    /** Searches the given directory and its subdirectories and adds the matching candidates to {@code lm}. */
    public static List<Candidate> findMatches(File dir,
    @Nullable List<Candidate> lm, ScanMode mode) {
        final List<Candidate> found = lm == null ? new ArrayList<Candidate>() : lm;
        File[] subject = null;
        if (dir != null && dir.isDirectory()) {
            subject = dir.listFiles(fileFilter);
        } else {
            Log.logger.error(_flr[2]);
        }
        if (subject == null) {
            Log.logger.error(_flr[4]);
            return found;
        }

        for (final File child : subject) {
            if (child.isDirectory()) {
                findMatches(child, found, mode);
            } else {
                final Candidate candidate = new Candidate(child.toPath(), null, true);
                if (matchesMode(candidate, mode)) {
                    found.add(candidate);
                }
            }
        }
        return found;
    }


    /**
     * Returns whether the given {@link Candidate} is valid and fits the given {@link ScanMode}
     * (any mode if {@code null}).
     */
    public static boolean matchesMode(@Nullable Candidate candidate, @Nullable ScanMode mode) {
        final boolean valid = candidate != null && candidate.isValid();
        return valid
                && (mode == null
                || mode == ScanMode.BOTH
                || (candidate.isUhd() && mode != ScanMode.SCAN_ONLY)
                || (!candidate.isUhd() && mode != ScanMode.UHD_ONLY));
    }


    public static String formatElapsed(long start, long end) {
        return "" + (int) ((end - start) * 1e-6) + _flr[9];
    }


    /**
     * Converts the image as the request's color mode and tag require.
     *
     * @return the converted image, or {@literal null} for an unsupported color mode
     */
    public static BufferedImage processImage(ImageRequest request, BufferedImage image, ImageFormat format) {
        BufferedImage result = null;
        final Tag tag = request.getTag();

        switch (request.getColorMode()) {
            case COLOR:
                if (format == ImageFormat.JPG) {
                    image = ImageWriter.prepareForJpg(image);
                }
                // falls through
            case GRAY:
                // NB: apply dimensions (can be Tag.ORIG) before converting ColorMode
                result = tag == Tag.ORIG
                        ? image
                        : ImageWriter.resize(image, tag.getResizeWidth(), tag.getResizeHeight());
                if (request.getColorMode() == ColorMode2.GRAY) {
                    result = ImageWriter.toGrayscale(result, false);
                }
                break;
            case DEPTH:
                if (tag == Tag.ORIG || tag.getWidth() == image.getWidth()) {
                    // keep image
                    result = image;
                } else {
                    CodedImage ie = CodedImage.from(image, ImageCodec.FORMAT);
                    result = ie == null ? null : ie.scaled(tag.getWidth(), false).getImage();
                }
                break;
            default:
                Log.logger.error(_flr[17] + request);
                return null;
        }
        return result;
    }
}
