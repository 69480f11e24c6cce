package unnamed;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ChoiceComboBox extends JComboBox<Object> {

    private static final long serialVersionUID = 1L;

    String[][] rows;

    private ComboBoxModel<Object> model;

    public ChoiceComboBox() {
        rows = new String[][]{
                new String[]{labels[6], labels[2], labels[0]},
                new String[]{labels[8], labels[9], labels[7]},
                new String[]{labels[5], labels[1], labels[4]}
        };
        model = new DefaultComboBoxModel<>();
        setModel(model);
        setRenderer(new Renderer2());
        addRows(rows);
    }

    public void addRows(String[][] rows) {
        for (String[] row: rows) {
            ((DefaultComboBoxModel) model).addElement(row);
        }
    }

    public void selectByCode(String code) {
        code = code.toLowerCase();
        boolean success = false;
        for (int i = 0, bound = getItemCount(); i < bound; i++) {
            String[] item = (String[]) getItemAt(i);
            if (code.equals(item[2])) {
                setSelectedItem(item);
                success = true;
                break;
            }
        }
        if (!success && code != labels[3]) {
            selectByCode(labels[3]);
        }
    }

    public String getCode() {
        return ((String[]) getSelectedItem())[2];
    }

    private final static String[] labels;

    // Decodes two packed blocks of length-prefixed labels, each with its own key
    static {
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0002';
        int key = 125;
        boolean lastBlock = false;
        int position = -1;
        while (!packed.isEmpty()) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 30; break;
                    case 1: mask = 106; break;
                    case 2: mask = 7; break;
                    case 3: mask = 31; break;
                    case 4: mask = 73; break;
                    case 5: mask = 44; break;
                    default: mask = 47; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
            } else if (!lastBlock) {
                packed = "";
                packedLength = packed.length();
                segmentLength = '\u0007';
                key = 5;
                lastBlock = true;
                position = -1;
            } else {
                break;
            }
        }
        labels = decoded;
    }


    /** Selects the row of the code. */
    public void setCode(String code) {
        selectByCode(code);
    }

    public String getSelectedCode() {
        return getCode();
    }
}
