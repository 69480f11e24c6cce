/*
 * Holds one detection result: an Attribute array, a float array, and a box given by left, top,
 * right and bottom floats, all readable through getters. setData and setBounds store what they are
 * given and, when their debug flag is set, log entry 0 or 1 of the static debugMessages table.
 * setBounds also reads ModelRef's mode and, while Flags4 is active, writes it back one higher.
 */
package unnamed;

import geom.Attribute;

public class DetectionResult {

    /**
     * Both arrays stay null until setData is called.
     */
    private Attribute[] entries = null;

    private float[] values = null;

    private float left;

    private float top;

    private float right;

    private float bottom;

    public DetectionResult() {}

    public Attribute[] getEntries() { return entries; }

    public float[] getValues() { return values; }

    public float getLeft() { return left; }

    public float getTop() { return top; }

    public float getRight() { return right; }

    public float getBottom() { return bottom; }

    /**
     * The arrays are stored as the references passed in, and their lengths are not compared.
     */
    public void setData(Attribute[] entries, float[] values, boolean debug) {
        this.entries = entries;
        this.values = values;

        if (debug) {
            Log.logger.debug(debugMessages[0]);
        }
    }

    public void setBounds(float left, float top, float right, float bottom, boolean debug) {
        this.left = left;
        // The mode is read before the check at the end, so with Flags4 active each call raises it
        // by one, for example from 3 to 4.
        int mode = ModelRef.getMode();
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        if (debug) {
            Log.logger.debug(debugMessages[1]);
        }

        if (Flags4.isActive()) {
            ModelRef.setMode(mode + 1);
        }
    }
    /**
     * Set once by the static initializer below.
     */
    private static final String[] debugMessages;


    // Decodes the XOR-encoded message table
    static {
        String[] messages = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Each chunk length is a char used as a count; after a chunk, the next character of the
        // string gives the next length.
        char chunkLength = '3';
        int offset = -1;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] mC = encoded.substring(offset, offset + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 64;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                // The key for each character is 37 XOR a mask that cycles through seven values by
                // position.
                mC[i] = (char) (mC[i] ^ (37 ^ mask));
                i++;
            } while (i < mC.length);
            messages[count++] = new String(mC).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            break;
        }
        // The array is assigned whether or not the loop ran.
        debugMessages = messages;
    }

}
