package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.imageio.ImageIO;

/** A page added to an item list of a context ({@link Context3#addPage}), whose image can be written out. */
public class PageImage {
    /**
     * One writer serves every page image; it works on the image passed to it.
     */
    private static final Writer WRITER = PageImage::copyImage;

    private final ItemList2 list;
    private final Page page;

    public PageImage(ItemList2 list, Page page) {
        this.list = list;
        this.page = page;
    }

    /** The name the page's image is written under: its image file's name without the extension, else its key. */
    public String getFileName() {
        String name = page.getFileName();
        // A page with no image file is written under its list's key.
        if (name == null) {
            return list.getKey();
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps leading-dot names whole: "scan.png" gives "scan", and ".hidden" stays
        // ".hidden".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public Writer getWriter() {
        return WRITER;
    }

    /** Writes a page's image to a file. */
    public interface Writer {
        /** @return false (and logged) when the image can't be read or written */
        boolean write(Path target, PageImage image);
    }

    /** Reads the page's image and writes it to target in the format its extension names (png, jpg). */
    private static boolean copyImage(Path target, PageImage image) {
        Path source = image.page.getFile();
        try {
            // A missing or non-regular source, or one ImageIO cannot decode (read gives null), is
            // logged and gives false.
            BufferedImage read = source != null && Files.isRegularFile(source) ? ImageIO.read(source.toFile()) : null;
            if (read == null) {
                Log.logger.warn("no image to write for page " + image.page.getName() + ": " + source);
                return false;
            }
            String name = target.getFileName().toString();
            // The format is the text after the last dot, lower-cased: "out.PNG" gives "png". A
            // name with no dot gives the whole name.
            String format = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (format.equals("jpg") || format.equals("jpeg")) {
                // JPEG has no alpha, so the image is redrawn onto opaque RGB with transparent
                // parts turned white.
                BufferedImage rgb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_RGB);
                rgb.createGraphics().drawImage(read, 0, 0, java.awt.Color.WHITE, null);
                read = rgb;
                format = "jpg";
            }
            // A bare file name has no parent, so there is nothing to create.
            if (target.getParent() != null) {
                Files.createDirectories(target.getParent());
            }
            // ImageIO.write gives false when no writer handles the format, for example an unknown
            // extension.
            return ImageIO.write(read, format, target.toFile());
        } catch (IOException e) {
            Log.logger.error("can't write the image of page " + image.page.getName() + " to " + target + ": "
                    + e.getMessage());
            return false;
        }
    }
}
