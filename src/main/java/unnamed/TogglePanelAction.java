/*
 * Hides or shows a given panel inside the owner's filterPanel as a checkbox changes, then lays out
 * and repaints the owner. A checked box removes the panel and puts it straight back when shared
 * strings are null; an unchecked box adds it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class TogglePanelAction implements ActionListener {

    final OptionsPanel owner;
    private final JPanel panel;

    TogglePanelAction(OptionsPanel _owner, JPanel _panel) {
        owner = _owner;
        panel = _panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be a JCheckBox, or the cast fails.
        JCheckBox box = (JCheckBox) e.getSource();
        String[] values = EntryManagerFrame.getSharedStrings();
        if (box.isSelected()) {
            owner.filterPanel.remove(panel);
            if (values == null) {
                owner.filterPanel.add(panel, TogglePanelAction.constraint);
            }
        } else {
            // Container.add detaches a component from its current parent first, so adding a panel
            // that is already present does not duplicate it.
            owner.filterPanel.add(panel, TogglePanelAction.constraint);
        }
        // Layout is recomputed before the repaint, which is requested within 50 ms.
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
        if (charz.length > 0) do { // the table is empty: the constraint stays empty
            int base;
            switch (i % 7) {
                case 0: base = 1; break;
                case 1: base = 30; break;
                case 2: base = 77; break;
                case 3: base = 60; break;
                case 4: base = 73; break;
                case 5: base = 86; break;
                default: base = 61;
            }
            charz[i] = (char) (charz[i] ^ (111 ^ base));
            i++;
        } while (i < charz.length);
        constraint = new String(charz).intern();
    }
}
