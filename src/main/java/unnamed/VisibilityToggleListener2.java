/*
 * Checkbox handler that shows or hides the panel's items panel: selected adds it with the label as
 * layout constraint, cleared removes it. It then revalidates and repaints the panel, its parent
 * and its grandparent so the layout change reaches the enclosing containers.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class VisibilityToggleListener2 implements ActionListener {
    final PropertiesPanel panel;

    VisibilityToggleListener2(PropertiesPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be a JCheckBox, otherwise the cast throws.
        JCheckBox box = (JCheckBox) e.getSource();
        if (box.isSelected()) {
            panel.add(panel.itemsPanel, label);
        } else {
            panel.remove(panel.itemsPanel);
        }
        panel.validate();
        // Each repaint is requested within 50 milliseconds.
        panel.repaint(50);
        // Requires the panel to sit at least two containers deep; otherwise getParent returns null
        // and this throws.
        panel.getParent().validate();
        panel.getParent().repaint(50);
        panel.getParent().getParent().validate();
        panel.getParent().getParent().repaint(50);
    }

    private static final String label;

    // the label is stored encoded and decoded at class load
    static {
        label = decode("", 67);
    }

    /**
     * XORs each character with key ^ mask, the mask cycling through seven values by index mod 7.
     */
    private static String decode(String text, int key) {
        if (text.isEmpty()) return null; // the table is empty: the label stays unset
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 25;
                    break;
                case 4:
                    mask = 74;
                    break;
                case 5:
                    mask = 80;
                    break;
                default:
                    mask = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
