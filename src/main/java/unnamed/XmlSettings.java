/*
 * Keeps a set of display settings with defaults, a shared instance built when the class loads, and
 * XML persistence. The setters and readXml clear usingDefaults, and writeXml writes nothing until
 * that has happened. After that, writeXml writes every numeric and boolean setting, plus the two
 * strings when they are non-null, as text children of one new element. readXml finds that element
 * with XmlUtils and updates only the settings whose child text is present. It reads out-of-range
 * scale, zoom rate, size and sensitivity values as percentages of their allowed range. Element
 * names come from the strings table, which the static initializer fills before any instance
 * exists.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Settings that can be written to and read from an XML element.
 */
public class XmlSettings {
    /**
     * Lower end of the centimetre range that readXml uses to rescale scale, and the value
     * getBaseSize returns.
     */
    private static final int DEFAULT_SIZE = 20;
    /** Set in the static initializer and by {@link #setSizeFloor(int)}. */
    private static int SIZE_FLOOR;
    /** Returns the base size. */
    public static int getBaseSize() {
        return DEFAULT_SIZE;
    }
    /** Returns the size floor, but never less than 40. */
    public static int getSizeFloor() {
        // After class loading SIZE_FLOOR equals MAX_SIZE, so this returns 250; setSizeFloor(10)
        // would still give 40. readXml uses the result as the upper centimetre bound for scale.
        return Math.max(40, SIZE_FLOOR);
    }
    public static final int MIN_SIZE = 20;
    /**
     * Copied into SIZE_FLOOR by the static initializer.
     */
    public static final int MAX_SIZE = 250;
    public static final int STEP = 10;
    public static final int LIMIT = 300;
    /**
     * readXml keeps a size between 1 and this value as read and rescales anything outside that
     * range.
     */
    public static final int UPPER_BOUND = 30;

    protected boolean showOutline = true;
    protected boolean showShadow = false;
    protected boolean showGrid = true;
    protected float scale = 1.0F;
    protected float zoomRate = 0.1F;
    protected float threshold = 10.0F;
    protected float spacing = 2.0F;
    protected float margin = 2.0F;
    protected float size = 5.0F;
    protected float fontSize = 18.0F;
    /**
     * Null by default, and writeXml leaves out its element while it is null.
     */
    protected String label = null;
    /**
     * -1 is the default for colorIndex and layerIndex; writeXml writes both and readXml parses
     * both as plain integers.
     */
    protected int colorIndex = -1;
    protected float weight = 1.0F;
    protected float sensitivity = 1.0F;
    protected float radius = 8.0F;
    /**
     * Reads the static strings table, so strings must be assigned before any instance is
     * constructed; the static initializer assigns it before creating instance.
     */
    protected String name = XmlSettings.strings[13];
    protected int layerIndex = -1;
    protected float opacity = 1.0F;
    protected int mode = 0;
    /** Whether the top view draws the arrows of the panorama views looking into it (PovPanel.buildArrowOverlay). */
    protected boolean arrowsVisible = true;
    /** Whether the top view draws the strips of the panorama views. */
    protected boolean stripsVisible = true;
    /** Length of those arrows; -1 leaves it to the user's preference. */
    protected float arrowLength = -1.0F;

    /** Returns true if the outline is shown. */
    public boolean isShowOutline() {
        return showOutline;
    }

    /** Returns true if the shadow is shown. */
    public boolean isShowShadow() {
        return showShadow;
    }

    /** Returns true if the grid is shown. */
    public boolean isShowGrid() {
        return showGrid;
    }

    /** Returns the scale. */
    public float getScale() {
        return scale;
    }

    /** Returns the zoom rate. */
    public float getZoomRate() {
        return zoomRate;
    }

    /** Returns the threshold. */
    public float getThreshold() {
        return threshold;
    }

    /** Returns the stored margin multiplied by 0.01. */
    public float getMargin() {
        // margin is stored, written and read in hundredths, so the default 2.0 comes back here as
        // 0.02.
        return margin * 0.01f;
    }

    /** Returns the spacing. */
    public float getSpacing() {
        return spacing;
    }

    /** Returns the label. */
    public String getLabel() {
        return label;
    }

    /** Returns the color index. */
    public int getColorIndex() {
        return colorIndex;
    }

    /** Returns the size. */
    public float getSize() {
        return size;
    }

    /** Returns the font size. */
    public float getFontSize() {
        return fontSize;
    }

    /** Returns the weight. */
    public float getWeight() {
        return weight;
    }

    /** Returns the sensitivity. */
    public float getSensitivity() {
        return sensitivity;
    }

    /** Returns the radius. */
    public float getRadius() {
        return radius;
    }

    /** Returns the name. */
    public String getName() {
        return name;
    }

    /** Returns the layer index. */
    public int getLayerIndex() {
        return layerIndex;
    }

    /** Returns the level of opacity. */
    public float getOpacity() {
        return opacity;
    }

    public boolean isArrowsVisible() {
        return arrowsVisible;
    }

    public boolean isStripsVisible() {
        return stripsVisible;
    }

    public float getArrowLength() {
        return arrowLength;
    }

    /** Returns the mode. */
    public int getMode() {
        return mode;
    }

    /**
     * Sets the size floor.
     */
    public static void setSizeFloor(final int sizeFloor) {
        // Static and shared by every instance. It does not clear usingDefaults, but it changes how
        // any later readXml call rescales scale.
        XmlSettings.SIZE_FLOOR = sizeFloor;
    }

    /**
     * Sets whether the outline is shown.
     */
    public void setShowOutline(final boolean showOutline) {
        this.showOutline = showOutline;
        // Each setter clears usingDefaults, so after any single change writeXml writes all
        // settings, not only the changed one.
        usingDefaults = false;
    }

    /**
     * Sets whether the shadow is shown.
     */
    public void setShowShadow(final boolean showShadow) {
        this.showShadow = showShadow;
        usingDefaults = false;
    }

    /**
     * Sets whether the grid is shown.
     */
    public void setShowGrid(final boolean showGrid) {
        this.showGrid = showGrid;
        usingDefaults = false;
    }

    /**
     * Sets the scale.
     */
    public void setScale(final float scale) {
        this.scale = scale;
        usingDefaults = false;
    }

    /**
     * Sets the zoom rate.
     */
    public void setZoomRate(final float zoomRate) {
        this.zoomRate = zoomRate;
        usingDefaults = false;
    }

    /**
     * Sets the threshold.
     */
    public void setThreshold(final float threshold) {
        this.threshold = threshold;
        usingDefaults = false;
    }

    /**
     * Sets the margin.
     */
    public void setMargin(final float margin) {
        this.margin = margin;
        usingDefaults = false;
    }

    /**
     * Sets the spacing.
     */
    public void setSpacing(final float spacing) {
        this.spacing = spacing;
        usingDefaults = false;
    }

    /**
     * Sets the label.
     */
    public void setLabel(final String label) {
        this.label = label;
        usingDefaults = false;
    }

    /**
     * Sets the color index.
     */
    public void setColorIndex(final int colorIndex) {
        this.colorIndex = colorIndex;
        usingDefaults = false;
    }

    /**
     * Sets the size.
     */
    public void setSize(final float size) {
        this.size = size;
        usingDefaults = false;
    }

    /**
     * Sets the font size.
     */
    public void setFontSize(final float fontSize) {
        this.fontSize = fontSize;
        usingDefaults = false;
    }

    /**
     * Sets the weight.
     */
    public void setWeight(final float weight) {
        this.weight = weight;
        usingDefaults = false;
    }

    /**
     * Sets the sensitivity.
     */
    public void setSensitivity(final float sensitivity) {
        this.sensitivity = sensitivity;
        usingDefaults = false;
    }

    /**
     * Sets the radius.
     */
    public void setRadius(final float radius) {
        this.radius = radius;
        usingDefaults = false;
    }

    /**
     * Sets the name.
     */
    public void setName(final String name) {
        this.name = name;
        usingDefaults = false;
    }

    /**
     * Sets the layer index.
     */
    public void setLayerIndex(final int layerIndex) {
        this.layerIndex = layerIndex;
        usingDefaults = false;
    }

    /**
     * Sets the level of opacity.
     */
    public void setOpacity(final float opacity) {
        this.opacity = opacity;
        usingDefaults = false;
    }

    /**
     * Sets the mode.
     */
    public void setMode(final int mode) {
        this.mode = mode;
        this.usingDefaults = false;
    }

    /** The shared instance of the settings, created in the static initializer. */
    private static final XmlSettings instance;

    /** Returns the shared instance of the settings. */
    public static XmlSettings getInstance() {
        return instance;
    }

    /** True until a setting is changed or read from XML; nothing is written while it is set. */
    protected boolean usingDefaults = true;
    public XmlSettings() {
        // Repeats the field initializer, so a fresh instance writes nothing until it is changed or
        // read.
        usingDefaults = true;
    }

    /**
     * Writes the settings as a child element of the given parent.
     */
    public void writeXml(final Element parent, final String tagName) {
        final Document doc = parent.getOwnerDocument();

        // Returning here adds no element at all to parent.
        if (usingDefaults)
            return;

        final Element settingsNode = doc.createElement(tagName);
        parent.appendChild(settingsNode);

        Element childNode = doc.createElement(strings[17]);
        // Booleans are written as the digits 1 or 0.
        childNode.appendChild(doc.createTextNode(String.valueOf(showOutline ? 1
                : 0)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[24]);
        childNode.appendChild(doc.createTextNode(String.valueOf(showShadow ? 1
                : 0)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[19]);
        childNode.appendChild(doc.createTextNode(String.valueOf(showGrid ? 1
                : 0)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[28]);
        childNode.appendChild(doc.createTextNode(String.valueOf(scale)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[9]);
        childNode.appendChild(doc.createTextNode(String.valueOf(zoomRate)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[26]);
        childNode.appendChild(doc.createTextNode(String.valueOf(threshold)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[34]);
        childNode.appendChild(doc.createTextNode(String.valueOf(spacing)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[35]);
        childNode.appendChild(doc.createTextNode(String.valueOf(margin)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[7]);
        childNode.appendChild(doc.createTextNode(String.valueOf(size)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[25]);
        childNode.appendChild(doc.createTextNode(String.valueOf(fontSize)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[0]);
        childNode.appendChild(doc.createTextNode(String.valueOf(mode)));
        settingsNode.appendChild(childNode);

        // label and name are the only settings that can be left out; the rest are written even
        // when they still hold their defaults.
        if (label != null) {
            childNode = doc.createElement(strings[14]);
            childNode.appendChild(doc.createTextNode(label));
            settingsNode.appendChild(childNode);
        }

        childNode = doc.createElement(strings[22]);
        childNode.appendChild(doc.createTextNode(String.valueOf(colorIndex)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[1]);
        childNode.appendChild(doc.createTextNode(String.valueOf(weight)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[31]);
        childNode.appendChild(doc.createTextNode(String.valueOf(sensitivity)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[21]);
        childNode.appendChild(doc.createTextNode(String.valueOf(radius)));
        settingsNode.appendChild(childNode);

        if (name != null) {
            childNode = doc.createElement(strings[2]);
            childNode.appendChild(doc.createTextNode(name));
            settingsNode.appendChild(childNode);
        }

        childNode = doc.createElement(strings[10]);
        childNode.appendChild(doc.createTextNode(String.valueOf(layerIndex)));
        settingsNode.appendChild(childNode);

        childNode = doc.createElement(strings[11]);
        childNode.appendChild(doc.createTextNode(String.valueOf(opacity)));
        settingsNode.appendChild(childNode);
    }

    /**
     * Reads the settings from the named child element of the given parent.
     */
    public void readXml(final Element parentNode, final String tagName) {
        // Read once per call; it decides how an empty boolean element is taken below.
        boolean transform = FeatureFlags2.isEnabled();
    
        Element settingsNode = XmlUtils.findFirstElement(parentNode, tagName);
        float num;
    
        // A missing element returns before usingDefaults is cleared, so the instance still counts
        // as unchanged.
        if (settingsNode == null) {
            return;
        }
    
        String data = XmlUtils.getChildText(settingsNode, strings[33]);
        if (data != null) {
            // Empty text sets the flag true, or false when the feature flag is on, and any
            // non-empty text sets it false. An absent child leaves the flag as it was. The two
            // checks below follow the same rule.
            if (data.equals("")) {
                showOutline = true;
                if (transform) {
                    showOutline = false;
                }
            } else {
                showOutline = false;
            }
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[18]);
        if (data != null) {
            if (data.equals("")) {
                showShadow = true;
                if (transform) {
                    showShadow = false;
                }
            } else {
                showShadow = false;
            }
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[8]);
        if (data != null) {
            if (data.equals("")) {
                showGrid = true;
                if (transform) {
                    showGrid = false;
                }
            } else {
                showGrid = false;
            }
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[29]);
        if (data != null) {
            // Text that cannot be parsed throws NumberFormatException here. Fields read so far
            // stay changed and usingDefaults is not cleared; the same holds for every parse below.
            num = Float.parseFloat(data);
            final float cm = new Measurement<>(LengthUnit.METRE, num).convertTo(LengthUnit.CENTIMETER).floatValue();
            // out-of-range values are taken as a percentage between base size and size floor
            if (cm < 20 || cm > getSizeFloor()) {
                // Rescaling computes dist = (floor - base) * num / 100 + base in centimetres. With
                // the floor at 250, a stored 50 gives 230 * 0.5 + 20 = 135, which is converted
                // back to metres before it is stored.
                float dist = getSizeFloor() - getBaseSize();
                dist *= (num / 100);
                dist += getBaseSize();
                num = new Measurement<>(LengthUnit.CENTIMETER,
                        dist).convertTo(LengthUnit.METRE).floatValue();
            }
            scale= num;
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[30]);
        if (data != null) {
            num = Float.parseFloat(data);
            // Values from 0 to 1 are kept as fractions. Other values are read as percents and
            // clamped, so 15 becomes 0.15, 50 becomes 0.29999998 and -5 becomes 0.01.
            if (num < 0 || num > 1) {
                num /= 100;
                if (num < 0.01f) {
                    num = 0.01f;
                }
                if (num > 0.29999998f) {
                    num = 0.29999998f;
                }
            }
            zoomRate= num;
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[6]);
        if (data != null) {
            // threshold, spacing, margin, weight, radius and opacity are stored as parsed, with no
            // range check.
            threshold= Float.parseFloat(data);
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[16]);
        if (data != null) {
            spacing= Float.parseFloat(data);
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[38]);
        if (data != null) {
            margin = Float.parseFloat(data);
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[3]);
        if (data != null) {
            // Unlike the other fields, font size goes through its setter, which clears
            // usingDefaults at once. If a later parse then fails, the instance still counts as
            // changed.
            setFontSize(Float.parseFloat(data));
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[15]);
        if (data != null) {
            num = Float.parseFloat(data);

            // Outside 1 to UPPER_BOUND the value is read as a percent of that range, so 50 gives
            // 29 * 0.5 + 1 = 15.5. The result is not clamped afterwards, so 200 gives 59.
            if (num > UPPER_BOUND || num < 1.0f) {
                float dist = UPPER_BOUND - 1.0f;
                dist *= (num / 100);
                dist += 1.0f;
                num = dist;
            }
            size = num;
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[12]);
        if (data != null) {
            // mode, colorIndex and layerIndex use Integer.parseInt, so text such as 1.0 throws.
            mode = Integer.parseInt(data);
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[5]);
        if (data != null) {
            // Text that is present replaces label; an absent child leaves it unchanged, so reading
            // XML never sets it back to null.
            label = data;
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[37]);
        if (data != null) {
            colorIndex = Integer.parseInt(data);
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[32]);
        if (data != null) {
            weight = Float.parseFloat(data);
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[20]);
        if (data != null) {
            num = Float.parseFloat(data);
            // Same percent rescaling over 0.19999999 to 2.5: 50 gives 2.30000001 * 0.5 +
            // 0.19999999, about 1.35.
            if (num > 2.5f || num < 0.19999999f) {
                float dist = 2.5f - 0.19999999f;
                dist *= (num / 100);
                dist += 0.19999999f;
                num = dist;
            }
            sensitivity = num;
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[36]);
        if (data != null) {
            radius = Float.parseFloat(data);
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[4]);
        if (data != null) {
            name = data;
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[23]);
        if (data != null) {
            layerIndex = Integer.parseInt(data);
        }
    
        data = XmlUtils.getChildText(settingsNode, strings[27]);
        if (data != null) {
            opacity = Float.parseFloat(data);
        }
    
        // Reached only when every child that was present parsed; from then on writeXml writes this
        // instance.
        usingDefaults = false;
    }

    /**
     * Filled once by the static initializer; writeXml, readXml and the name field initializer
     * index into it.
     */
    private static final String[] strings;

    // Decodes the string table, then sets the size floor and creates the shared instance.
    static {
        // 39 slots, enough for the highest index, 38, used by readXml.
        final String[] decoded = new String[39];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Length of the first part; after each part, the next length is read from the character
        // that follows it.
        char partLength = '\u0010';
        // Starts at -1 so the increment before the first part lands on 0. Later increments skip
        // the length character.
        int offset = -1;
        nextPart:
        while (true) {
            if (packed.isEmpty()) { strings = decoded; SIZE_FLOOR = MAX_SIZE; instance = new XmlSettings(); break; } // the table is empty: the strings stay unset
            // Parts of the first table are decoded with key 33; parts of the second table use 92.
            int key = 33;
            offset++;
            String part = packed.substring(offset, offset + partLength);
            int block = -1;
            while (true) {
                final char[] chars = part.toCharArray();
                final int charCount = chars.length;
                int index = 0;
                // a part of at most one character is always decoded once
                boolean checkEnd = charCount > 1;
                // Each char is XORed with key ^ mask, where mask cycles through seven values by
                // index % 7.
                while (!checkEnd || index < charCount) {
                    final int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 23;
                            break;
                        case 1:
                            mask = 56;
                            break;
                        case 2:
                            mask = 99;
                            break;
                        case 3:
                            mask = 73;
                            break;
                        case 4:
                            mask = 89;
                            break;
                        case 5:
                            mask = 43;
                            break;
                        default:
                            mask = 96;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                    checkEnd = true;
                }
                // Interned, so equal decoded names share one String instance.
                final String value = new String(chars).intern();
                // block is -1 for parts of the first table and 0 for the second. Each case stores
                // the value, then fetches the next length if its table has more.
                switch (block) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += partLength) < packedLength) {
                            partLength = packed.charAt(offset);
                            break;
                        }
                        // strings must be set before the constructor runs, because the name field
                        // initializer reads strings[13].
                        strings = decoded;
                        SIZE_FLOOR = MAX_SIZE;
                        instance = new XmlSettings();
                        break nextPart;
                    default:
                        decoded[count++] = value;
                        if ((offset += partLength) < packedLength) {
                            partLength = packed.charAt(offset);
                            // Restarts the outer loop, which resets key to 33 and block to -1 for
                            // the next part.
                            continue nextPart;
                        }
                        // First table done: switch to the second table, whose first part has
                        // length 26 and starts at index 0 after the increment below.
                        packed = "";
                        packedLength = ""
                                .length();
                        partLength = '\u001a';
                        offset = -1;
                        break;
                }
                // Parts of the second table do not go back through the outer loop, so the key and
                // block are set here instead.
                key = 92;
                offset++;
                part = packed.substring(offset, offset + partLength);
                block = 0;
            }
        }
    }
}
