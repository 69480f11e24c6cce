package app.render;

import java.awt.Color;
import java.io.PrintWriter;
import java.nio.ByteBuffer;

import unnamed.Log;
import render.DemoMode;

public class Glyph {

    public static final float UNSET = -1f;

    protected byte style = 0;
    protected float spacing;
    protected float padding;
    protected Color fillColor;
    protected Color strokeColor;
    protected float ratio;
    protected float scale;
    protected float offset;
    protected byte minSize;
    protected byte maxSize;
    protected DemoMode mode;

    private static final String[] strings;

    static {
        // Unpacks the encoded string constants: two packed parts, each a run of length-prefixed chunks.
        String[] decoded = new String[4];
        int count = 0;
        String[] parts = { "", "" };
        int[] firstLengths = { '\u0003', 'C' };
        int[] keys = { 16, 33 };
        for (int part = 0; part < parts.length; part++) {
            String packed = parts[part];
            int chunkLength = firstLengths[part];
            int pos = 0;
            while (!packed.isEmpty()) { // the table is empty: the strings stay unset
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                int at = 0;
                do {
                    int mask;
                    switch (at % 7) {
                        case 0:
                            mask = 100;
                            break;
                        case 1:
                            mask = 16;
                            break;
                        case 2:
                            mask = 30;
                            break;
                        case 3:
                            mask = 126;
                            break;
                        case 4:
                            mask = 15;
                            break;
                        case 5:
                            mask = 116;
                            break;
                        default:
                            mask = 99;
                            break;
                    }
                    chars[at] = (char) (chars[at] ^ (keys[part] ^ mask));
                    at++;
                } while (at < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= packed.length()) {
                    break;
                }
                chunkLength = packed.charAt(pos);
                pos++;
            }
        }
        strings = decoded;
    }

    public Glyph setStyle(byte style) {
        this.style = style;
        return this;
    }

    public byte getStyle() {
        return style;
    }

    public Glyph setSpacing(float spacing) {
        this.spacing = spacing;
        return this;
    }

    public float getSpacing() {
        return spacing;
    }

    public Glyph setPadding(float padding) {
        this.padding = padding;
        return this;
    }

    public float getPadding() {
        return padding;
    }

    public Glyph setFillColor(Color fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public Glyph setStrokeColor(Color strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public Color getStrokeColor() {
        return strokeColor;
    }

    public Glyph setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public float getRatio() {
        return ratio;
    }

    public Glyph setOffset(float offset) {
        this.offset = offset;
        return this;
    }

    public float getOffset() {
        return offset;
    }

    public Glyph setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public float getScale() {
        return scale;
    }

    /** The zoom factor the mode renders with: its scale where one is set, else 1. */
    public float getFactor() {
        return scale > 0 ? scale : 1f;
    }

    public Glyph setMinSize(byte minSize) {
        this.minSize = minSize;
        return this;
    }

    public byte getMinSize() {
        return minSize;
    }

    public Glyph setMaxSize(byte maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public byte getMaxSize() {
        return maxSize;
    }

    public Glyph setMode(DemoMode mode) {
        this.mode = mode;
        return this;
    }

    public DemoMode getMode() {
        return this.mode;
    }

    public Glyph() {
        this(DemoMode.VIRTUAL);
    }

    public Glyph(DemoMode mode) {
        this.mode = mode;
        switch (mode) {
            default: {
                configure(0, UNSET);
                setLimits(1.2f, 1.4f, (byte) 2, (byte) 10);
                break;
            }
            case DISABLED: {
                Log.logger.error(strings[2]);
                configure(0, UNSET);
                setLimits(1.2f, 1.4f, (byte) 2, (byte) 10);
                break;
            }
            case DEMO_HQ_FLATTEN: {
                configure(0, UNSET);
                setLimits(1.3f, 1f, (byte) 2, (byte) 10);
                break;
            }
            case DEMO_PATCH: {
                configure(2, UNSET);
                setLimits(1.2f, 1f, (byte) 2, (byte) 10);
                break;
            }
        }
    }

    public Glyph(DemoMode mode, byte style, float spacing, float padding, Color fillColor, Color strokeColor) {
        this.mode = mode;
        this.style = style;
        this.spacing = spacing;
        this.padding = padding;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    public Glyph(DemoMode mode, String data) {
        this.mode = mode;

        data = data.substring(data.indexOf("") + 1, data.lastIndexOf(""));
        String[] nums = data.split("");
        int i = 0;
        this.ratio = Float.parseFloat(nums[i++]);
        this.spacing = Float.parseFloat(nums[i++]);
        this.padding = Float.parseFloat(nums[i++]);
        this.offset = Float.parseFloat(nums[i++]);
        this.minSize = Byte.parseByte(nums[i++]);
        this.maxSize = Byte.parseByte(nums[i++]);
        this.style = Byte.parseByte(nums[i++]);
        this.fillColor = new Color(Integer.parseInt(nums[i++]));
        this.strokeColor = new Color(Integer.parseInt(nums[i++]));
        this.scale = (i < nums.length) ? Float.parseFloat(nums[i++]) : 1f;
    }

    public Glyph(Glyph another) {
        this(another.mode, another.style, another.spacing, another.padding,
                new Color(another.fillColor.getRGB(), true),
                new Color(another.strokeColor.getRGB(), true)
        );
        setRatio(another.ratio)
                .setOffset(another.offset)
                .setScale(another.getScale())
                .setMinSize(another.minSize)
                .setMaxSize(another.maxSize);
    }

    public void configure(int idx, float ratio) {
        switch (idx) {
            default: {
                Log.logger.error(strings[1] + idx);
                this.fillColor = new Color(255, 0, 0, 100);
                this.strokeColor = new Color(255, 0, 0, 100);
                idx = 0;
                break;
            }
            case 0: {
                this.fillColor = new Color(64, 64, 64, 64);
                this.strokeColor = new Color(64, 64, 64, 64);
                break;
            }
            case 1: {
                this.fillColor = new Color(0x10, 0xa0, 0x10, 50);
                this.strokeColor = new Color(0x10, 0x10, 0x10, 0x10);
                break;
            }
            case 2: {
                this.fillColor = new Color(64, 64, 64, 64);
                this.strokeColor = new Color(0xa0, 0xa0, 0xa0, 0xa0);
                break;
            }
            case 3: {
                this.fillColor = new Color(64, 64, 64, 64);
                this.strokeColor = new Color(0x99, 0x99, 0, 100);
                break;
            }
        }
        this.spacing = 0.2f;
        this.padding = 0.05f;
        this.style = (byte) idx;
        this.ratio = ratio;
    }

    public void setLimits(float offset, float scale, byte minSize, byte maxSize) {
        this.offset = offset;
        this.scale = scale;
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    public void write(PrintWriter writer) {
        String sep = "";

        String concrete = mode.name();
        writer.print(strings[3] + concrete + strings[0]);

        writer.print(ratio + sep +
                spacing + sep +
                padding + sep +
                offset + sep +
                minSize + sep +
                maxSize + sep +
                style + sep +
                fillColor.getRGB() + sep +
                strokeColor.getRGB() + sep +
                scale);
        writer.println("");
    }

    public void serialize(ByteBuffer buffer) {
        buffer.put(style).put(minSize).put((byte) 0).put((byte) 0)
                .putFloat(spacing).putFloat(padding)
                .putInt(fillColor.getRGB()).putInt(strokeColor.getRGB())
                .putFloat(ratio).putFloat(scale);
    }

}
