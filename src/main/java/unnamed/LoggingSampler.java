/*
 * Octree node whose getSource can hand back a separate source box instead of its own bounding box.
 * A static block builds a two-entry string table, which logSummary uses to log the node's
 * description, its child count and its box. factory gives a constructor reference so that callers
 * can build nodes of this class from a box.
 */
package unnamed;

import java.util.function.Function;

import org.apache.logging.log4j.Logger;

@Deprecated
public class LoggingSampler extends OctreeNode {
    /**
     * Returned by getSource only when dividing and when it passes isValid.
     */
    protected BoundingBox2 source;

    private Node6 getNode() {
        return (Node6) (lookup());
    }

    @Override
    public BoundingBox2 getSource(boolean divide) {
        // Any other case falls back to the node's own bounding box.
        if (divide && BoundingBox2.isValid(source)) {
            return source;
        }
        return super.getBoundingBox();
    }

    public LoggingSampler(BoundingBox2 boundingBox) {
        super(boundingBox);

    }

    private static final String[] strings;

    static {
        // Same length-prefixed layout as elsewhere, but the first chunk is 7 characters and the
        // key is fixed.
        String[] ss = new String[2];
        int count = 0;
        String data = "";
        int chunkLength = 7;
        int pos = -1;
        // Length-prefixed block of masked constants
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            ss[count++] = decode(data.substring(pos, pos + chunkLength));
            pos += chunkLength;
            if (pos >= data.length()) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        strings = ss;
    }

    /**
     * XOR with 118 ^ mask, with the mask cycling by index mod 7.
     */
    private static String decode(String chunk) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 76;
                    break;
                case 1:
                    mask = 9;
                    break;
                case 2:
                    mask = 54;
                    break;
                case 3:
                    mask = 120;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 36;
                    break;
                default:
                    mask = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (118 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public void process(EntityFilter filter) {
        super.process(filter);
        children.size();
    }


    private void logSummary() {
        Logger logger = Log.logger;
        String s = describe();
        int size = children.size();
        String s1 = String.valueOf(getBoundingBox());
        // Message order: description, strings[1], child count, strings[0], box.
        logger.error(s + strings[1] + size + strings[0] + s1);
    }

    public static Function<BoundingBox2, OctreeNode> factory() {
        return LoggingSampler::new;
    }
}
