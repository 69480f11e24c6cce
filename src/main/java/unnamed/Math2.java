package unnamed;

import java.awt.Dimension;

/**
 * The image data of a candidate (its image info): the size of the image and of its original, the tile grid ImageTiler
 * cut it into (rows, margin, offset, level), its title and kind, and where its image lies under the candidate's root.
 * Also names the images derived from a title, and holds the debugging switches of the image code.
 */
public class Math2 {

    /** Switches of the image code (timing output, debug drawing, strict checks); off unless set. */
    private static boolean verbose;
    private static boolean debug;
    private static boolean strict;

    private Dimension originalSize;
    private Dimension size;
    private String title = "";
    private int rowCount;
    private int margin;
    private double offset;
    private int level;
    private String kind;
    /** The folder of the image under the candidate's root, and its file name there; the root itself until set. */
    private String directory = "";
    private String fileName = "";

    public static boolean isVerbose() {
        return verbose;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isStrict() {
        return strict;
    }

    /** The name of the image of the request derived from title (with qualified, the request's name is appended). */
    public static String fileName(ImageRequest request, String title, boolean qualified) {
        // A null title is treated as empty.
        String base = title == null ? "" : title;
        // For example, title "scan" and request name "left" give "scan_left".
        return qualified ? base + "_" + request.getName() : base;
    }

    /** Where the image of the request lies under the candidate's root: in the image's folder, named from its title. */
    public String pathOf(ImageRequest request) {
        String name = fileName(request, title, true);
        // An empty folder puts the name at the root; otherwise the two are joined with "/", for
        // example "tiles/scan_left".
        return directory.isEmpty() ? name : directory + "/" + name;
    }

    public void setOriginalSize(Dimension originalSize) {
        this.originalSize = originalSize;
    }

    public void setSize(Dimension size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /** The rows the image data covers: the row count set for it, else the rows available. */
    public int rowCount(int available) {
        // A count of zero or less means all rows available. For example, count 0 with 40 available
        // gives 40.
        return rowCount > 0 ? rowCount : available;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String directory() {
        return directory;
    }

    public String fileName() {
        return fileName;
    }
}
