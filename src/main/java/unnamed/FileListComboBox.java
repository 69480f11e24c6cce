package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Custom JComboBox for accessing data from a list of files.
 */
public class FileListComboBox extends JComboBox<Object> {

    private static final long serialVersionUID = 1L;

    private List<Project> items = new ArrayList<>();

    private ComboBoxModel<Object> model = new DefaultComboBoxModel<>();


    public FileListComboBox() {
        setModel(model);
        setRenderer(new ProjectRenderer());
        addItems(items);
    }

    public void addItems(List<Project> items) {
        for (Project item: items) {
            ((DefaultComboBoxModel) model).addElement(item);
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
        if (!success && code != labels[0]) {
            selectByCode(labels[1]);
        }
    }

    public String getCode() {
        return ((String[]) getSelectedItem())[2];
    }

    public void loadDirectory(String fqn) {
        items.clear();
        File dir = new File(fqn);
        File[] files = dir.listFiles(new FileListFilter(this));
        for (File f: files) {
            // the listed files are not used yet
        }
    }


    private final static String[] labels;

    // Decodes the packed, length-prefixed labels
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0002';
        int position = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 114; break;
                    case 1: mask = 2; break;
                    case 2: mask = 23; break;
                    case 3: mask = 98; break;
                    case 4: mask = 46; break;
                    case 5: mask = 10; break;
                    default: mask = 49; break;
                }
                chars[index] = (char) (chars[index] ^ (43 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(position);
        }
        labels = decoded;
    }
}
