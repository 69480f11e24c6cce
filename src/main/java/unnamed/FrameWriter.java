package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import app.resource.ColorFormat;
import geom.Matrix4;

/**
 * Writes the frame file of a tiled image (ImageTiler) or a rendered frame (SceneRenderer): the description that goes
 * beside the tiles — the image's index, mode, title, transform (16 numbers, row by row), sizes, tile grid, value range,
 * labels, dates, colour mode and format — as a properties text file.
 */
public final class FrameWriter {

    private FrameWriter() {
    }

    /** Writes the frame file; false (and logged) when it can't be written. */
    public static boolean write(int index, RenderMode mode, Path file, String title, Matrix4 transform, Dimension size,
            Dimension originalSize, int rowCount, int margin, double offset, int level, boolean enabled, String group,
            String kind, int minValue, int step, int maxValue, String label, String tag, int scale, String note,
            Date created, Object reference, ColorMode colorMode, String baseName, ColorFormat format,
            PropertyBag properties) {
        Properties frame = new Properties();
        // Extra properties go in first, so any with the same name as a fixed key below are
        // overwritten by it.
        if (properties != null) {
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                frame.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        frame.setProperty("index", String.valueOf(index));
        frame.setProperty("mode", String.valueOf(mode));
        // String.valueOf writes null as the text "null". A missing title, group, label, note and
        // the like come back as that word, not as an absent key.
        frame.setProperty("title", String.valueOf(title));
        if (transform != null) {
            StringBuilder values = new StringBuilder();
            for (int row = 0; row < 4; row++) {
                for (int column = 0; column < 4; column++) {
                    // No blank before the first number and one blank between the others, sixteen
                    // numbers in all, row by row.
                    values.append(values.length() == 0 ? "" : " ").append(transform.getElement(row, column));
                }
            }
            frame.setProperty("transform", values.toString());
        }
        if (size != null) {
            // Width then height, e.g. "640 480".
            frame.setProperty("size", size.width + " " + size.height);
        }
        if (originalSize != null) {
            frame.setProperty("originalSize", originalSize.width + " " + originalSize.height);
        }
        frame.setProperty("rowCount", String.valueOf(rowCount));
        frame.setProperty("margin", String.valueOf(margin));
        frame.setProperty("offset", String.valueOf(offset));
        frame.setProperty("level", String.valueOf(level));
        frame.setProperty("enabled", String.valueOf(enabled));
        frame.setProperty("group", String.valueOf(group));
        frame.setProperty("kind", String.valueOf(kind));
        frame.setProperty("minValue", String.valueOf(minValue));
        frame.setProperty("step", String.valueOf(step));
        frame.setProperty("maxValue", String.valueOf(maxValue));
        frame.setProperty("label", String.valueOf(label));
        frame.setProperty("tag", String.valueOf(tag));
        frame.setProperty("scale", String.valueOf(scale));
        frame.setProperty("note", String.valueOf(note));
        if (created != null) {
            // Stored as milliseconds since the epoch, not as date text.
            frame.setProperty("created", String.valueOf(created.getTime()));
        }
        if (reference != null) {
            frame.setProperty("reference", String.valueOf(reference));
        }
        frame.setProperty("colorMode", String.valueOf(colorMode));
        frame.setProperty("baseName", String.valueOf(baseName));
        frame.setProperty("format", String.valueOf(format));
        try {
            // A bare file name has no parent. Otherwise missing folders are created first.
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            try (OutputStream out = Files.newOutputStream(file)) {
                // Properties.store escapes special characters and always writes a date comment
                // line first.
                frame.store(out, null);
            }
            return true;
        } catch (IOException e) {
            Log.logger.error("can't write frame file " + file + ": " + e.getMessage());
            return false;
        }
    }

    /** Writes the frame file of a rendered frame (the same file as {@link #write}). */
    public static boolean writeFrames(int index, RenderMode mode, Path file, String title, Matrix4 transform,
            Dimension size, Dimension originalSize, int rowCount, int margin, double offset, int level,
            boolean enabled, String group, String kind, int minValue, int step, int maxValue, String label, String tag,
            int scale, String note, Date created, Object reference, ColorMode colorMode, String baseName,
            ColorFormat format, PropertyBag properties) {
        return write(index, mode, file, title, transform, size, originalSize, rowCount, margin, offset, level, enabled,
                group, kind, minValue, step, maxValue, label, tag, scale, note, created, reference, colorMode, baseName,
                format, properties);
    }

    /**
     * The pages of the frame files of a folder: the file itself first, then the other files of its extension in the
     * folder, by name. A frame's title names its page (and is its key) and the image of its base name in
     * the folder (png or jpg) is the page's image; frames switched off (not enabled) are hidden pages, taken only
     * when includeHidden.
     */
    public static List<PageEntry> collect(Path file, boolean includeHidden, Path folder) throws IOException {
        String name = file.getFileName().toString();
        // A name without a dot gives an empty extension, which matches every file in the folder.
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        List<Path> frames = new ArrayList<>();
        // The given file leads the list only when it exists; a missing one is skipped, not
        // reported.
        if (Files.isRegularFile(file)) {
            frames.add(file);
        }
        if (folder != null && Files.isDirectory(folder)) {
            try (Stream<Path> files = Files.list(folder)) {
                // The given file is not listed twice. The rest come in path order, which within
                // one folder is name order.
                files.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(extension))
                        .filter(p -> !frames.contains(p)).sorted().forEach(frames::add);
            }
        }
        List<PageEntry> pages = new ArrayList<>();
        for (Path frame : frames) {
            Properties properties = new Properties();
            try (InputStream in = Files.newInputStream(frame)) {
                // One unreadable frame file ends the whole collection with its IOException.
                properties.load(in);
            }
            // A missing enabled key counts as enabled. Otherwise only "true", in any case, passes.
            if (!includeHidden && !Boolean.parseBoolean(properties.getProperty("enabled", "true"))) {
                continue;
            }
            String frameName = frame.getFileName().toString();
            String title = properties.getProperty("title", Checks.substringBeforeLast(frameName, "."));
            Page page = new Page();
            page.setName(title);
            // Looks in the given folder, or beside the frame file when there is none. The base
            // name defaults to the title.
            Path base = (folder != null ? folder : frame.getParent()).resolve(properties.getProperty("baseName", title));
            File image = Checks.resolveImage(base.toFile(), true, ImageFormat.PNG, ImageFormat.JPG);
            // A page whose image is not found is still listed, just without a file.
            if (image != null) {
                page.setFile(image.toPath());
            }
            pages.add(new PageEntry(title, page));
        }
        return pages;
    }
}
