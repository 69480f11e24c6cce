/*
 * Toggles a given panel inside the frame's optionsPanel as a checkbox changes: a checked box
 * removes the panel, putting it straight back when shared strings are null, and an unchecked box
 * adds it. The frame is then validated and repainted.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class ToggleRowPanelAction implements ActionListener {

    final EntryManagerFrame owner;
    private final JPanel panel;

    ToggleRowPanelAction(EntryManagerFrame _owner, JPanel _panel) {
        owner = _owner;
        panel = _panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only a JCheckBox source works, since it is cast without a check.
        JCheckBox box = (JCheckBox) e.getSource();
        String[] values = EntryManagerFrame.getSharedStrings();
        if (box.isSelected()) {
            owner.optionsPanel.remove(panel);
            if (values == null) {
                owner.optionsPanel.add(panel, ToggleRowPanelAction.constraint);
            }
        } else {
            owner.optionsPanel.add(panel, ToggleRowPanelAction.constraint);
        }
        // Validating first lets the panel appear or vanish at its new size before the repaint,
        // requested within 50 ms.
        owner.validate();
        owner.repaint(50L);
    }
    
    // ---- Class Constant
    private static final String constraint;
        
    static {        
        char[] charz;
        String scrambled = "";
        
        charz = scrambled.toCharArray();
        int i = 0;
        // Each constraint char is XORed with 125 combined with a base cycling through seven
        // values.
        if (charz.length > 0) do { // the table is empty: the constraint stays empty
            int base;
            switch (i % 7) {
                case 0: base = 67; break;
                case 1: base = 64; break;
                case 2: base = 108; break;
                case 3: base = 18; break;
                case 4: base = 45; break;
                case 5: base = 99; break;
                default: base = 16;
            }
            charz[i] = (char) (charz[i] ^ (125 ^ base));
            i++;
        } while (i < charz.length);
        constraint = new String(charz).intern();
    }
}
