package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the program's icons from the class path (or the file system), scaled to the asked size and kept for
 * later calls. An icon that cannot be found gives an empty icon of the asked size, so that a missing picture
 * never breaks a window.
 */
public final class IconLoader {
    private static final String[] SUFFIXES = {"", ".png", ".gif", ".jpg"};
    private static final Map<String, ImageIcon> CACHE = new ConcurrentHashMap<>();

    private static final IconLoader SHARED = new IconLoader();

    private IconLoader() {
    }

    /** The loader as an object, for code that is handed an icon source (AppContext3.getIcons()). */
    public static IconLoader shared() {
        return SHARED;
    }

    /** The icon {@code name} of the icon folder {@code folder}, at the picture's own size. */
    public ImageIcon getIcon(Object folder, String name) {
        return load(String.valueOf(folder), name, 0);
    }

    /** The icon {@code name} of the icon folder {@code folder}, {@code size} pixels high. */
    public static ImageIcon load(String folder, String name, int size) {
        return load(join(folder, name), size);
    }

    public static ImageIcon getIcon(String folder, String name, int size) {
        return load(folder, name, size);
    }

    public static ImageIcon loadIcon(String folder, String name, int size) {
        return load(folder, name, size);
    }

    public static ImageIcon a(String folder, String name, int size) {
        return load(folder, name, size);
    }

    /** The icon at a resource path, {@code size} pixels high. */
    public static ImageIcon load(String resource, int size) {
        // Each size is cached on its own key. A blank icon for a missing picture is cached too, so
        // a later call never looks for it again.
        String key = resource + "@" + size;
        return CACHE.computeIfAbsent(key, k -> {
            BufferedImage image = loadImage(resource);
            if (image == null) {
                // BufferedImage needs positive sides, so a size of 0 gives a 1 by 1 blank.
                return new ImageIcon(new BufferedImage(Math.max(1, size), Math.max(1, size), BufferedImage.TYPE_INT_ARGB));
            }
            return new ImageIcon(scale(image, size));
        });
    }

    /** The picture at a resource path; none when it cannot be found or read. */
    public static BufferedImage loadImage(String resource) {
        URL url = find(resource);
        if (url == null) {
            if (Log.logger.isDebugEnabled()) {
                Log.logger.debug("icon not found: " + resource);
            }
            return null;
        }
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            Log.logger.debug("cannot read icon " + url + ": " + e.getMessage());
            return null;
        }
    }

    /** The base icon with a short text written small in its lower right corner. */
    public static ImageIcon composeIcon(Icon base, String text) {
        int w = Math.max(1, base == null ? 16 : base.getIconWidth());
        int h = Math.max(1, base == null ? 16 : base.getIconHeight());
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            if (base != null) {
                // A null component is passed, so base icons that paint from their component get
                // none.
                base.paintIcon(null, g, 0, 0);
            }
            if (text != null && !text.isEmpty()) {
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(6, h / 2)));
                // Only the last character of the text is drawn.
                String mark = text.substring(text.length() - 1);
                int tw = g.getFontMetrics().stringWidth(mark);
                g.setColor(Color.DARK_GRAY);
                g.drawString(mark, w - tw, h - 1);
            }
        } finally {
            g.dispose();
        }
        return new ImageIcon(image);
    }

    private static String join(String folder, String name) {
        String f = folder == null ? "" : folder;
        String n = name == null ? "" : name;
        // Examples: ("icons", "a") gives "icons/a", ("icons/", "a") gives "icons/a", and ("", "a")
        // gives "a".
        if (f.isEmpty() || f.endsWith("/") || n.startsWith("/")) {
            return f + n;
        }
        return f + "/" + n;
    }

    private static URL find(String resource) {
        if (resource == null || resource.isEmpty()) {
            return null;
        }
        // Class loader names take no leading slash. The file system is tried with the name as
        // given.
        String path = resource.startsWith("/") ? resource.substring(1) : resource;
        // For each suffix, the exact name comes first, then the class path is tried before the
        // file.
        for (String suffix : SUFFIXES) {
            URL url = IconLoader.class.getClassLoader().getResource(path + suffix);
            if (url != null) {
                return url;
            }
            File file = new File(resource + suffix);
            if (file.isFile()) {
                try {
                    return file.toURI().toURL();
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static Image scale(BufferedImage image, int size) {
        // A size of 0 or less keeps the picture's own size.
        if (size <= 0 || image.getHeight() == size) {
            return image;
        }
        // The width keeps the aspect ratio. Example: 32 by 16 scaled to 8 high gives 16 by 8.
        int width = Math.max(1, image.getWidth() * size / Math.max(1, image.getHeight()));
        return image.getScaledInstance(width, size, Image.SCALE_SMOOTH);
    }
}
