/*
 * Button listener that, on each action, registers a new NoOpListener under actionKey with the
 * owning ActionTarget's events. The key is built once in the static block by XORing each table
 * char with 92 ^ a mask chosen by index mod 7.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportListener implements ActionListener {
    final ActionTarget owner;
    private final static String actionKey;

    // Decodes the obfuscated action key.
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) { // the table is empty: the strings stay unset
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 39;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 28;
                    break;
                case 4:
                    mask = 70;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (92 ^ mask));
            i++;
        }
        actionKey = new String(chars).intern();
    }

    ExportListener(ActionTarget v) {
        owner = v;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new NoOpListener is created for every event, so repeated clicks each register a fresh
        // one.
        owner.events.register(actionKey, new NoOpListener(this));   
    }
}
