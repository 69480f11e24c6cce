/*
 * A line-shaped map feature that adds a width to the base feature and always reports itself
 * closed. Its style string comes from the Settings3 found for its kind on the source node.
 * Scanning that style either reads the width entry into the width field or writes the current
 * width into it. A static table of four labels, filled at class load, supplies the kind, the width
 * key, a seed key and the attribute value.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public class LineFeature extends AbstractMapFeature {
    /**
     * Line width; withSource and copyFrom carry it over, and toStyleString reads it from or writes
     * it into the style settings.
     */
    protected float width;
    /**
     * Four strings filled by the static block: index 0 is getAttribute's result, 1 the width key,
     * 2 the key seeded for default styles and 3 the kind.
     */
    private static final String[] labels;

    static {
        // Two blobs of length-prefixed encoded parts; each blob's first part length is given here
        String[] decoded = new String[4];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // Each part after the first is preceded by its length character. For example, the first
        // part is chars 0 to 2, charAt(3) gives the next length, and that part starts at 4.
        int partLength = 3;
        int index = -1;
        boolean lastBlob = false;
        while (!blob.isEmpty()) { // the table is empty: the strings stay unset
            index++;
            decoded[count++] = decode(blob.substring(index, index + partLength));
            index += partLength;
            if (index < blobLength) {
                partLength = blob.charAt(index);
                continue;
            }
            if (lastBlob) {
                break;
            }
            // After the first blob ends, the second one is read from its start with a first part
            // length of 9, and lastBlob stops the loop after it.
            blob = "";
            blobLength = blob.length();
            partLength = 9;
            index = -1;
            lastBlob = true;
        }
        labels = decoded;
    }


    public LineFeature(ImplicitFunction implicitFunction, Options2 options2) {
        this(implicitFunction, options2, 0.0f);
    }

    public LineFeature(ImplicitFunction implicitFunction, Options2 options2, float width) {
        super(implicitFunction, options2);
        this.width = width;
    }

    @Override
    public AbstractMapFeature withSource(ImplicitFunction newSource) {
        // The copy keeps style and width but starts enabled and unhighlighted, with no transform
        // or layer.
        return new LineFeature(newSource, this.style, this.width);
    }

    @Override
    protected String toStyleString(boolean isDefault) {
        boolean flag = RuntimeFlag.isSet();

        if (!(this.getSource() instanceof Node7)) {
            return "";
        }

        Node7 m = (Node7) this.getSource();

        Settings3 st = AttributeLookup.find(m, this.getKind());

        // A non-default style string starts from width 0.3, then takes the width found in the
        // settings, if any.
        if (!isDefault) {
            this.width = 0.3f;
        }

        if (st != null) {
            Settings3 tmp;
            // A default style discards the looked-up settings for a fresh one holding only the
            // labels[2] key.
            if (isDefault) {
                tmp = new Settings3();

                tmp.put(labels[2], "");
                st = tmp;
            }
            Iterator iterator = st.entries().iterator();
            // With the flag set, the first entry is taken without a hasNext check
            boolean takeNext = flag;
            while (true) {
                if (takeNext) {
                    Map.Entry e = (Map.Entry) iterator.next();
                    String k = (String) e.getKey();
                    String v = (String) e.getValue();
                    // Keys are compared lowercased. For a non-default style the value is parsed
                    // into width, and Float.parseFloat throws NumberFormatException on non-numeric
                    // text. For a default one the current width is written back, e.g. width 1
                    // becomes "1.0".
                    if (k.toLowerCase().equals(labels[1])) {
                        if (!isDefault) {
                            this.width = Float.parseFloat(v);

                            if (flag) {
                                e.setValue(Float.toString(this.width));
                            }
                        } else {
                            e.setValue(Float.toString(this.width));
                        }
                    }
                    takeNext = false;
                    continue;
                }
                if (!iterator.hasNext()) {
                    break;
                }
                takeNext = true;
            }
        }

        // With no settings found, st is still null here and is passed to LineDrawer.format as is.
        return LineDrawer.format(st);
    }

    @Override
    public String getKind() {
        return labels[3];
    }

    @Override
    public String getAttribute(String key) {
        // The key is ignored; every call returns labels[0].
        return labels[0];
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    protected boolean copyFrom(AbstractMapFeature other) {
        if (!super.copyFrom(other)) {
            return false;
        }

        // The type is checked after the base copy, so for a non-LineFeature with the same source
        // and style, enabled has already been copied when false is returned.
        if (!(other instanceof LineFeature)) {
            return false;
        }
        this.width = ((LineFeature) other).width;
        return true;

    }

    // Decodes a string masked per character with a rotating seven-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 23;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 39;
                    break;
                case 5:
                    mask = 84;
                    break;
                default:
                    mask = 12;
                    break;
            }
            // Each character is XORed with 4 ^ mask, the mask chosen by index % 7, e.g. index 7
            // wraps back to case 0 (23).
            chars[index] = (char) (chars[index] ^ (4 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
