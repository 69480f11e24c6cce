/*
 * Wraps an AWT Cursor with a display label. The cursor is built either from a standard cursor id
 * or from an image read from a URL, scaled to 32 by 32 pixels and given a hot spot. Log messages
 * and the custom cursor's name come from the static texts table. The static initializer fills that
 * table and only then creates the shared instance with cursor id 0. The same initializer stores a
 * keys array, which static accessors expose.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class CursorSpec {
    /**
     * Starts empty. The URL constructor replaces it with the given name only when the URL is
     * non-null.
     */
    private String label = "";

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Stays null when the URL constructor gets a null URL, so getCursor can return null.
     */
    private Cursor cursor = null;
    private Dimension size = new Dimension();

    /**
     * Wraps one of the predefined AWT cursor types. An id outside the defined range makes the
     * Cursor constructor throw IllegalArgumentException.
     */
    public CursorSpec(int cursorId) {
        cursor = new Cursor(cursorId);
    }

    private static Image loadImage(URL imageURL) {
        Image result = null;
        try {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            result = toolkit.getImage(imageURL);
        } catch (Exception e) {
            Log.logger.error(texts[0] + imageURL + "");
            Log.logger.error(Log.stackTrace(e));
        }
        return result;
    }

    /**
     * Reads the image, scales it and makes a custom cursor from it. With a null URL it only logs a
     * warning, leaving cursor null and label unchanged.
     */
    public CursorSpec(URL url,
                      Point spot,
                      String name) {
        if (url != null) {
            final Toolkit toolkit = Toolkit.getDefaultToolkit();
            BufferedImage img = null;
            try {
                img = ImageIO.read(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The hot spot passed next is measured in this 32x32 image, so each of its coordinates
            // must lie within 0..31 or createCustomCursor throws IndexOutOfBoundsException.
            Image scaledImg = img.getScaledInstance(32, 32, Image.SCALE_DEFAULT);
            cursor = toolkit.createCustomCursor(scaledImg, spot/*hotSpot*/, texts[3]);
            label = name;
        } else {
            Log.logger.warn(texts[1] + name + texts[2]);
        }
    }

    /**
     * Shared spec for cursor id 0. It is created inside the static initializer after texts is
     * assigned, so its construction can already use the table.
     */
    public static CursorSpec instance;

    static {
        // Collects up to four strings in decoded before publishing them. Because texts is final,
        // every exit path must assign it exactly once, together with instance.
        String[] decoded = new String[4];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        int[] initialKeys = new int[3];
        char chunkLength = '\u001b';
        int position = -1;
        setKeys(initialKeys);
        // When sourceLength is zero no chunk can be read, so texts and instance are assigned
        // directly and the loop is never entered.
        if (sourceLength == 0) { texts = decoded; instance = new CursorSpec(0); } else
        decoding:
        while (true) {
            int key = 103;
            position++;
            // Each chunk spans chunkLength characters that follow a length character. The first
            // chunk's length comes from the initial chunkLength.
            String chunk = source.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The mask cycles with period 7 over the character index and is combined with
                    // the current key before each XOR.
                    switch (index % 7) {
                        case 0:
                            mask = 13;
                            break;
                        case 1:
                            mask = 24;
                            break;
                        case 2:
                            mask = 5;
                            break;
                        case 3:
                            mask = 84;
                            break;
                        case 4:
                            mask = 86;
                            break;
                        case 5:
                            mask = 11;
                            break;
                        default:
                            mask = 83;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                // Interned so that equal strings share one instance.
                String value = new String(chars).intern();
                // Stage 0 marks the second pass, which runs with key 75. The first pass uses key
                // 103. When its source is used up, the else branch resets position and
                // chunkLength, and the inner loop continues with stage 0.
                if (stage == 0) {
                    decoded[count++] = value;
                    // The character after each chunk gives the next chunk's length. Reaching the
                    // end of the source completes the table.
                    if ((position += chunkLength) >= sourceLength) {
                        texts = decoded;
                        instance = new CursorSpec(0);
                        break decoding;
                    }
                    chunkLength = source.charAt(position);
                } else {
                    decoded[count++] = value;
                    if ((position += chunkLength) < sourceLength) {
                        chunkLength = source.charAt(position);
                        continue decoding;
                    }
                    source = "";
                    sourceLength = "".length();
                    chunkLength = '\u0013';
                    position = -1;
                }
                key = 75;
                position++;
                chunk = source.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    /**
     * setKeys stores the given array reference itself, and getKeys returns that same reference.
     */
    private static int[] keys;

    public static void setKeys(int[] _keys) {
        keys = (int[]) _keys;
    }

    public static int[] getKeys() {
        return keys;
    }

    /**
     * Final, so only the static initializer sets it. Entries 0 to 3 feed the log messages and the
     * custom cursor name above.
     */
    private static final String[] texts;
}
