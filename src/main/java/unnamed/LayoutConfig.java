package unnamed;

import java.awt.Container;
import java.util.List;

import net.miginfocom.swing.MigLayout;

/**
 * Holds MiG layout constraints.
 */
public class LayoutConfig extends Callback {
    private String columnConstraints;
    private String rowConstraints;
    private String layoutConstraints;
    private String componentConstraints = "";
    private static final String[] texts;

    static {
        // Decodes the string table
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        if (packedLength == 0) texts = decoded; else
        outer:
        while (true) {
            int key = 71;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyValue = key;
                int decoding;
                if (charCount <= 1) {
                    decoding = 0;
                } else {
                    decoding = 1;
                }
                while (true) {
                    if (decoding != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    texts = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u000b';
                                    position = -1;
                                    break;
                            }
                            key = 52;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        decoding = 0;
                        continue;
                    }
                    int keyPart = keyValue;
                    char[] target = buffer;
                    int charIndex = index;
                    while (true) {
                        char current = target[charIndex];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 108;
                                break;
                            case 1:
                                salt = 95;
                                break;
                            case 2:
                                salt = 54;
                                break;
                            case 3:
                                salt = 7;
                                break;
                            case 4:
                                salt = 82;
                                break;
                            case 5:
                                salt = 113;
                                break;
                            default:
                                salt = 54;
                                break;
                        }
                        target[charIndex] = (char) (current ^ (keyPart ^ salt));
                        index++;
                        if (keyValue != 0) {
                            decoding = 1;
                            break;
                        }
                        keyPart = keyValue;
                        target = buffer;
                        charIndex = keyValue;
                    }
                }
            }
        }
    }

    public LayoutConfig() {
        this.columnConstraints = texts[3];
        this.rowConstraints = texts[2];
        this.layoutConstraints = texts[0];
        label = texts[4];
    }

    public LayoutConfig(final LayoutConfig other) {
        this(other.getLayoutConstraints(), other.getColumnConstraints(), other.getRowConstraints());
    }

    public LayoutConfig(String elementConstraints, String columnSpec, String rowSpec) {
        this();
        layoutConstraints = elementConstraints;
        columnConstraints = columnSpec;
        rowConstraints = rowSpec;
    }

    @Override
    public String toString() {
        return String.format(texts[5], layoutConstraints, columnConstraints, rowConstraints, label);
    }

    /**
     * Gets column constraints.
     * @return column constraints
     */
    public String getColumnConstraints() {
        return columnConstraints;
    }

    /**
     * Sets column constraints.
     * @param columnSpec column constraints
     */
    public LayoutConfig setColumnConstraints(String columnSpec) {
        columnConstraints = columnSpec;
        return this;
    }

    /**
     * Gets row constraints.
     * @return row constraints
     */
    public String getRowConstraints() {
        return rowConstraints;
    }

    /**
     * Sets row constraints.
     * @param rowSpec row constraints
     */
    public LayoutConfig setRowConstraints(String rowSpec) {
        rowConstraints = rowSpec;
        return this;
    }

    /**
     * Gets layout constraints, with the extra suffix when enabled.
     * @return layout constraints
     */
    public String getLayoutConstraints() {
        if (suffixEnabled)
            return layoutConstraints + texts[6];
        else
            return layoutConstraints;
    }

    /**
     * Sets layout constraints.
     * @param elementSpec layout constraints
     */
    public LayoutConfig setLayoutConstraints(String elementSpec) {
        layoutConstraints = elementSpec;
        return this;
    }

    public String getComponentConstraints() {
        return componentConstraints;
    }

    public LayoutConfig setComponentConstraints(String componentSpec) {
        componentConstraints = componentSpec;
        return this;
    }

    @Override
    public MigLayout createLayout() {
        return new MigLayout(getLayoutConstraints(), getColumnConstraints(), getRowConstraints());
    }

    public void applyLayout(Container container) {
        container.setLayout(createLayout());
    }

    @Override
    public boolean isValid() {
        return !(CollectionUtil.isBlank(layoutConstraints) || CollectionUtil.isBlank(columnConstraints) || CollectionUtil.isBlank(rowConstraints));
    }

    @Override
    protected String joinParts() {
        List constraints = CollectionUtil.nonEmpty(new String[]{layoutConstraints, columnConstraints, rowConstraints});
        return String.join(texts[1], constraints);
    }
}
