/*
 * Runs one layout build as a Swing background task and hands the result back through maps it
 * shares with its creator. The constructor only stores its arguments. doInBackground first runs
 * the base worker's cancel and pause checks. It then derives an output file path from the scale
 * when an output directory is given, calls LayoutBuilder.build, and stores a status flag and the
 * built ClusterMap under the same integer key. The task's own return value is null, so the result
 * reaches the caller only through those maps.
 */
package unnamed;

import geom.Coordinate;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class ExportWorker extends ProgressWorker
{
    private final Path outputDir;
    private final double scale;
    private final Transform options;
    private final double minValue;
    private final List entries;
    private final String name2;
    private final double threshold;
    private final double limit;
    private final double tolerance;
    private final Coordinate format;
    private final boolean compress;
    private final Map statusMap;
    private final int key2;
    private final Map outputs;
    /**
     * Two strings filled by the static block, placed before and after the scaled number in the
     * output file name.
     */
    private static final String[] pathParts;

    // Decodes the path parts, each prefixed by its length.
    static {
        String[] result = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\n';
        int pos = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                // Each char is XORed with 27 combined with a mask that repeats every seven
                // characters.
                chars[index] = (char) (chars[index] ^ (27 ^ mask));
                index++;
            } while (index < chars.length);
            result[count++] = new String(chars).intern();
            // Skips past the part just read; the char at that position gives the next part's
            // length.
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            break;
        }
        pathParts = result;
    }

    ExportWorker(ProgressPanel pr, Path outputDir, double scale, Transform options, double minValue, List entries, String name2, double threshold, double limit, double tolerance, Coordinate format, boolean compress, Map statusMap, int key2, Map outputs) {
        super(pr);
        this.outputDir = outputDir;
        this.scale = scale;
        this.options = options;
        this.minValue = minValue;
        this.entries = entries;
        this.name2 = name2;
        this.threshold = threshold;
        this.limit = limit;
        this.tolerance = tolerance;
        this.format = format;
        this.compress = compress;
        this.statusMap = statusMap;
        this.key2 = key2;
        this.outputs = outputs;
    }

    @Override
    public Integer doInBackground() {
        // Honours a cancel that was requested earlier and blocks while the worker is paused,
        // before any work starts.
        super.doInBackground();
        // Replaces the console logger that the base constructor installs.
        setDelegate(NullLogger2.INSTANCE);
        final Path path;
        if (this.outputDir != null) {
            final String[] array = ExportWorker.pathParts;
            // The scale in thousandths, rounded, goes into the file name: a scale of 0.25 gives
            // 250.
            path = this.outputDir.resolve(array[0] + (int) Math.round(this.scale * 1000.0) + array[1]);
        }
        else
            path = null;
        // With no output directory, the path passed to build is null.
        final ClusterMap result = LayoutBuilder.build(this.options, this.minValue, this.minValue, this.entries, this.name2, this.threshold, this.limit, this.tolerance, this.format, this.compress, path, this.scale, Config.DEFAULTS);
        // Both maps are keyed by key2, so workers sharing the maps need distinct keys or a later
        // put overwrites an earlier result.
        this.statusMap.put(this.key2, new AtomicBoolean(true));
        this.outputs.put(this.key2, result);
        return null;
    }
}
