package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Provides coloring and styling for elements in a JList depending on state.
 */
class StyledListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    final Dialog2 owner;

    StyledListCellRenderer(Dialog2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
        // Apply default visuals
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Apply padding and font
        int padding = 10;
        label.setBorder(BorderFactory.createEmptyBorder(1, padding, 2, 2));
        label.setFont(new Font(fontNames[0], Font.BOLD, 11));
        // Apply highlighting for unavailable options
        if (value instanceof FileTypeSource && !((FileTypeSource) value).isAvailable()) {
            label.setFont(new Font(fontNames[1], Font.ITALIC, 11));
            label.setForeground(Color.LIGHT_GRAY);
        }
        return label;
    }

    private final static String[] fontNames;

    // Decodes the packed, length-prefixed font names
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0006';
        int position = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 33; break;
                    case 1: mask = 7; break;
                    case 2: mask = 24; break;
                    case 3: mask = 84; break;
                    case 4: mask = 70; break;
                    case 5: mask = 64; break;
                    default: mask = 22; break;
                }
                chars[index] = (char) (chars[index] ^ (87 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(position);
        }
        fontNames = decoded;
    }
}
