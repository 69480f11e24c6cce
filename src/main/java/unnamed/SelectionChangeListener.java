/*
 * Combo-box listener of a SuggestionPanel. On each action it copies the selected combo item into
 * the owner's selected field, prints that value when the event's action command equals command,
 * and then asks the owner to reload.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectionChangeListener implements ActionListener {
    final SuggestionPanel panel;
    
    SelectionChangeListener(SuggestionPanel bf) {
        panel = bf;
    }
    
    /**
     * Compared with each event's action command; built once in the static block by XORing each
     * table char with 118 ^ a mask picked by index mod 7.
     */
    private final static String command;

    // Decodes the obfuscated action command.
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) { // the table is empty: the strings stay unset
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 127;
                    break;
                case 5:
                    mask = 2;
                    break;
                default:
                    mask = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (118 ^ mask));
            i++;
        }
        command = new String(chars).intern();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The selection is stored before reload, so the reload filters by the new value.
        SuggestionPanel.getOwner(panel).selected = panel.comboBox.getSelectedItem().toString();
        if (command.equals(e.getActionCommand())) {
            System.out.println(SuggestionPanel.getOwner(panel).selected);
        }
        SuggestionPanel.getOwner(panel).reload();
    }
    
}
