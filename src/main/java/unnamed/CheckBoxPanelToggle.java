package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class CheckBoxPanelToggle implements ActionListener {
    private final JPanel optionPanel;
    private final AtomicInteger counter;
    final HistoryPanel historyPanel;

    CheckBoxPanelToggle(HistoryPanel historyPanel, JPanel optionPanel, AtomicInteger counter) {
        this.historyPanel = historyPanel;
        this.optionPanel = optionPanel;
        this.counter = counter;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JCheckBox source = (JCheckBox) e.getSource();
        String[] array = EntryManagerFrame.getSharedStrings();

        boolean selected = source.isSelected();
        if (selected) {
            historyPanel.optionsPanel.remove(optionPanel);
            if (array != null) {
                historyPanel.validate();
                historyPanel.repaint(50);
                return;
            }
        }
        historyPanel.optionsPanel.add(optionPanel, strings[0] + (counter.get() - 1) + strings[1]);
        historyPanel.validate();
        historyPanel.repaint(50);
    }

    private static final String[] strings;

    static {
        String[] values = new String[2];
        int index = 0;
        String data = "";
        int dataLen = data.length();
        char keyOffset = '\u0007';
        int position = -1;
        while (true) {
            if (data.isEmpty()) { // the table is empty: the strings stay unset
                strings = values;
                break;
            }
            position++;
            char[] chars = data.substring(position, position + keyOffset).toCharArray();

            // XOR each char with the seed and a mask chosen by its position
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (105 ^ mask));
                n++;
            } while (n < chars.length);

            values[index++] = new String(chars).intern();

            position = position + keyOffset;
            if (position >= dataLen) {
                strings = values;
                break;
            }
            keyOffset = data.charAt(position);
        }
    }
}
