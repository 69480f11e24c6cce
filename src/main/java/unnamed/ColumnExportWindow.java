package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.Style;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;
import org.jdesktop.swingx.JXTable;

public class ColumnExportWindow
extends JFrame {
    private static final long serialVersionUID = -1385175209613859822L;
    public Style normalStyle;
    public Style boldStyle;
    public Style accentStyle;
    private JPanel mainPanel;
    private JPanel bottomPanel;
    private JPanel checkBoxPanel;
    private JButton okButton;
    public int result = 2;
    public String statusText = "";
    ActionListener escapeAction = event -> this.hideWindow();
    private JXTable table;
    private JScrollPane scrollPane;
    private ColumnExportWindow frame;
    private JCheckBox[] columnBoxes;
    private final int levelCount = 2;
    private static final String[] strings;

    // Decodes the encrypted string table, chunk by chunk.
    static {
        String[] decoded = new String[60];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0010';
        int offset = -1;
        int key = 20;
        boolean lastPart = false;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 116;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 18;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0003';
            offset = -1;
            key = 94;
            lastPart = true;
        }
        strings = decoded;
    }

    public ColumnExportWindow() {
        this.setDefaultCloseOperation(2);
        this.frame = this;
        KeyStroke escapeKey = KeyStroke.getKeyStroke(27, 0);
        this.rootPane.registerKeyboardAction(this.escapeAction, escapeKey, 2);
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(ColumnExportWindow.class.getResource(strings[22])));
        this.addWindowListener(new OpenCloseListener(this));
        this.setTitle(strings[1]);
        this.setSize(888, 795);
        this.getContentPane().setLayout(new MigLayout("", strings[54], strings[18]));
        this.mainPanel = new JPanel();
        this.getContentPane().add(this.mainPanel, strings[39]);
        this.checkBoxPanel = new JPanel();
        this.checkBoxPanel.setBorder(new EtchedBorder(1, null, null));
        this.getContentPane().add(this.checkBoxPanel, strings[50]);
        this.checkBoxPanel.setLayout(new FlowLayout(1, 5, 5));
        this.scrollPane = new JScrollPane();
        this.getContentPane().add(this.scrollPane, strings[20]);
        this.table = new JXTable();
        this.scrollPane.setViewportView(this.table);
        this.bottomPanel = new JPanel();
        this.bottomPanel.setBorder(null);
        this.getContentPane().add(this.bottomPanel, strings[9]);
        this.bottomPanel.setLayout(new MigLayout(strings[23], strings[2], strings[32]));
        JPanel buttonPanel = new JPanel();
        this.bottomPanel.add(buttonPanel, strings[11]);
        buttonPanel.setLayout(new MigLayout(strings[43], strings[44], strings[52]));
        JButton cancelButton = new JButton(strings[47]);
        cancelButton.setActionCommand(strings[59]);
        cancelButton.setIcon(IconLoader.loadIcon(strings[37], strings[21], 16));
        cancelButton.addActionListener(event -> this.hideWindow());
        buttonPanel.add(cancelButton, strings[45]);
        this.okButton = new JButton(strings[36]);
        this.okButton.setFont(new Font(strings[14], 1, 11));
        this.okButton.setActionCommand(strings[30]);
        this.okButton.setIcon(IconLoader.loadIcon(strings[7], strings[49], 16));
        this.okButton.addActionListener(event -> this.onExport());
        this.getRootPane().setDefaultButton(this.okButton);
        buttonPanel.add(this.okButton, strings[25]);
    }

    final void buildTable() {
        DefaultTableModel model = new DefaultTableModel(0, 0);
        this.columnBoxes = new JCheckBox[LicenseEdition.values().length + 2];
        int columnIndex = 0;
        model.addColumn(strings[13]);
        columnIndex++;
        model.addColumn(strings[24]);
        LicenseEdition[] elevels = new LicenseEdition[]{LicenseEdition.DISCOVERPLUS, LicenseEdition.STANDARD, LicenseEdition.EXPERT, LicenseEdition.EDFAVANCEE};
        for (LicenseEdition l : LicenseEdition.values()) {
            columnIndex++;
            boolean isOneOfTheListToCheck = false;
            for (LicenseEdition checked : elevels) {
                if (l.equals(checked)) {
                    isOneOfTheListToCheck = true;
                }
            }
            this.columnBoxes[columnIndex] = new JCheckBox(l.getLabel());
            this.columnBoxes[columnIndex].setSelected(isOneOfTheListToCheck);
            this.columnBoxes[columnIndex].addActionListener(new ColumnToggleListener(this, columnIndex));
            this.checkBoxPanel.add(this.columnBoxes[columnIndex]);
            model.addColumn(l.getLabel());
        }
        for (Feature2 ft : Feature2.values()) {
            String[] newRow = new String[LicenseEdition.values().length + 2];
            int cell = 0;
            newRow[cell] = ft.getLabel();
            cell++;
            newRow[cell] = ft.getDescription();
            for (LicenseEdition le : LicenseEdition.values()) {
                FeatureSettings.applyLicenseType(le);
                if (le.equals(LicenseEdition.EXPERT) && ft == Feature2.ExportFormat_STEP) {
                    System.out.println(true);
                }
                cell++;
                newRow[cell] = ft.isEnabled() ? strings[28] : "";
            }
            model.addRow(newRow);
        }
        this.table.setModel(model);
        TableColumn column = this.table.getColumnModel().getColumn(0);
        column.setMinWidth(100);
        column.setMaxWidth(200);
        column.setPreferredWidth(150);
        column = this.table.getColumnModel().getColumn(1);
        column.setMinWidth(150);
        column.setMaxWidth(250);
        column.setPreferredWidth(200);
        for (int index = 2; index < LicenseEdition.values().length + 2; index++) {
            this.setColumnWidths(index, 70, 100);
        }
        this.okButton.setEnabled(true);
        this.frame.validate();
        this.frame.toFront();
    }

    void setColumnWidths(int index, int minWidth, int maxWidth) {
        if (this.columnBoxes[index] == null) {
            System.err.println(strings[8] + index);
            return;
        }
        if (index > this.table.getColumnModel().getColumnCount()) {
            System.err.println(strings[27] + index);
            return;
        }
        TableColumn column = this.table.getColumnModel().getColumn(index);
        if (!this.columnBoxes[index].isSelected()) {
            minWidth = 0;
            maxWidth = 0;
        }
        column.setMinWidth(minWidth);
        column.setMaxWidth(maxWidth);
        column.setPreferredWidth(minWidth);
        this.frame.validate();
    }

    private void setColumnVisible(int index, boolean visible) {
        this.table.getColumnModel().getColumn(index);
        this.columnBoxes[index].isSelected();
        this.frame.validate();
    }

    private void onExport() {
        this.exportCsv();
    }

    final void hideWindow() {
        this.result = 2;
        this.setVisible(false);
    }

    public static void saveColumnList(String fileName, ArrayList<String> columnNames) throws FileNotFoundException, IllegalArgumentException {
        File f = new File(fileName);
        try (PrintWriter out = new PrintWriter(f)) {
            LicenseEdition[] columns = new LicenseEdition[LicenseEdition.values().length];
            if (!columnNames.isEmpty()) {
                int columnIndex = 0;
                int nameCount = 0;
                for (String name : columnNames) {
                    for (LicenseEdition le : LicenseEdition.values()) {
                        if (name.equals(le.getLabel())) {
                            columns[columnIndex] = le;
                            columnIndex++;
                            break;
                        }
                    }
                    // every requested name must match an edition
                    if (++nameCount != columnIndex) {
                        throw new IllegalArgumentException(name + strings[55]);
                    }
                }
            } else {
                columns = LicenseEdition.values();
            }
            StringBuilder header = new StringBuilder(strings[26]);
            String separator = "";
            for (LicenseEdition l : columns) {
                if (l == null) {
                    break;
                }
                header.append(separator + l.getLabel());
            }
            header.append(separator);
            out.println(header.toString());
            for (Feature2 ft : Feature2.values()) {
                StringBuilder line = new StringBuilder("");
                line.append(ft.getLabel() + separator + ft.getDescription());
                for (LicenseEdition le : columns) {
                    if (le == null) {
                        break;
                    }
                    FeatureSettings.applyLicenseType(le);
                    line.append(separator + (ft.isEnabled() ? strings[4] : ""));
                }
                line.append(separator);
                out.println(line.toString());
            }
        }
    }

    public static void main(String[] args) {
        if (args.length > 0 && args[0].equals(ColumnExportWindow.strings[17])) {
            if (args.length < 2) {
                throw new IllegalArgumentException(ColumnExportWindow.strings[41]);
            }
            String f = args[1];
            ArrayList<String> exportColumns = new ArrayList<>();
            for (int i = 0; i + 2 < args.length; i++) {
                if (exportColumns.contains(args[i + 2].toUpperCase())) continue;
                exportColumns.add(args[i + 2].toUpperCase());
            }
            try {
                ColumnExportWindow.saveColumnList(f, exportColumns);
                System.out.println(ColumnExportWindow.strings[40] + f);
            }
            catch (FileNotFoundException ex) {
                System.err.println(ColumnExportWindow.strings[31] + f);
            }
            catch (IllegalArgumentException ex) {
                System.err.println(ex.getMessage());
            }
            return;
        }
        Properties props = new Properties();
        props.put(ColumnExportWindow.strings[12], "");
        props.put(ColumnExportWindow.strings[38], ColumnExportWindow.strings[15]);
        props.put(ColumnExportWindow.strings[46], ColumnExportWindow.strings[5]);
        props.put(ColumnExportWindow.strings[33], ColumnExportWindow.strings[5]);
        props.put(ColumnExportWindow.strings[3], ColumnExportWindow.strings[51]);
        props.put(ColumnExportWindow.strings[0], ColumnExportWindow.strings[58]);
        props.put(ColumnExportWindow.strings[53], ColumnExportWindow.strings[56]);
        try {
            AluminiumLookAndFeel.setTheme(props);
            UIManager.setLookAndFeel(ColumnExportWindow.strings[42]);
        }
        catch (Exception e) {
            Log.logger.debug(Log.describe(e));
        }
        EventQueue.invokeLater(new FrameLauncher());
    }

    private File chooseFile(Path basePath, String fileName, String suffixString) {
        Path filePath = basePath.resolve(fileName + suffixString);
        File file = filePath.toFile();
        CustomFileChooser chooser = new CustomFileChooser(basePath.toFile());
        chooser.setDialogTitle(BundledMessage.lookupOrDefault(ColumnExportWindow.strings[57]));
        chooser.setMultiSelectionEnabled(false);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileSelectionMode(0);
        chooser.setDialogType(1);
        chooser.setSelectedFile(file);
        File returnFile = null;
        if (chooser.showOpenDialog(this) == 0) {
            returnFile = chooser.getSelectedFile();
            if (!FilenameUtils.getExtension(returnFile.getName()).equalsIgnoreCase(suffixString)) {
                returnFile = new File(returnFile + suffixString);
            }
        }
        return returnFile;
    }

    private boolean exportCsv() {
        Path path = Paths.get(System.getProperty(strings[10]));
        String fileName = strings[48];
        File file = this.chooseFile(path, fileName, strings[29]);
        if (file == null) {
            return false;
        }
        boolean deleted = true;
        if (file.exists()) {
            int answer = JOptionPane.showConfirmDialog(this, strings[35], strings[16], 2);
            if (answer == 2) {
                return false;
            }
            try {
                deleted = file.delete();
            }
            catch (Exception e) {
                deleted = false;
            }
        }
        if (!deleted) {
            JOptionPane.showMessageDialog(this, strings[34] + fileName + strings[6], strings[19], 0);
            return false;
        }
        try {
            FileWriter outFile = new FileWriter(file, false);
            PrintWriter out = new PrintWriter(outFile);
            String separator = "";
            this.table.getRowCount();
            int columnCount = this.table.getColumnCount();
            Object[] headerCells = new Object[this.table.getColumnCount()];
            Object[] rowCells = new Object[this.table.getRowCount()];
            StringBuilder header = new StringBuilder();
            for (int col = 0; col < columnCount; col++) {
                header.append(this.table.getColumnName(col) + separator);
            }
            out.println(header);
            for (int row = 0; row < this.table.getRowCount(); row++) {
                StringBuilder line = new StringBuilder();
                for (int col = 0; col < columnCount; col++) {
                    line.append((String) this.table.getValueAt(row, col) + separator);
                }
                out.println(line);
            }
            out.close();
            outFile.close();
            return true;
        }
        catch (IOException e) {
            Log.logger.debug(Log.describe(e));
            return false;
        }
    }

}
