package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A named animation path: the points an object moves through. A route is one; the route tree's menus act on it. */
public class Animation implements ActionHandler {
    /**
     * One shared empty array; both getters return this instance.
     */
    private static final String[] TABLE = new String[0];

    protected String name = "";
    protected final List<PathPoint> points = new ArrayList<>();

    public String getName() {
        return name;
    }

    /** The animation as a list shows it: its name and the number of its points. */
    public String describe() {
        return getName() + " (" + points.size() + ")";
    }

    public List<PathPoint> getPoints() {
        return points;
    }

    /** The column flags of the animation tables (never null). */
    public static String[] flags() {
        return TABLE;
    }

    public static String[] getStringTable() {
        return TABLE;
    }

    /**
     * Writes the animation: its name and point count, then each point's text form, one a line.
     * The format and encoding name what the file holds; extra, binary and options are passed on by callers
     * that write other content.
     */
    public boolean write(DataOutputStream out, String format, String encoding, Object extra, boolean binary,
            Object options) throws IOException {
        // A null name is written as an empty string. writeUTF throws for text over 65535 encoded
        // bytes.
        out.writeUTF(name == null ? "" : name);
        out.writeInt(points.size());
        for (PathPoint p : points) {
            // Each point is written by String.valueOf, so a null point is written as "null".
            out.writeUTF(String.valueOf(p));
        }
        out.flush();
        // Always true; failures come as IOException. The format and extra arguments are not used
        // here.
        return true;
    }
}
