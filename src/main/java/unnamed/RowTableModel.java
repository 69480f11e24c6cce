package unnamed;

import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JTable;

/**
 *  the row-table model that houses rows and interacts with the {@code  FileTableModel2}
 */
public class RowTableModel {

    public JTable getTable() {
        return this.table;
    }

    public void setTable(JTable t) {
        this.table = t;
    }

    public FileTableModel2 getModel2() {
        return this.model;
    }

    public void setModel(FileTableModel2 model) {
        this.model = model;
    }

    public RowTableModel() {
        setTable(new JTable(new FileTableModel2(this)));
        setModel((FileTableModel2) getTable().getModel());
        getTable().getColumnModel().getColumn(FileColumn.FILETYPE.index()).setCellRenderer(new FileTypeRenderer(this));
        StatusRenderer statusRenderer = new StatusRenderer(this);
        getTable().getColumnModel().getColumn(FileColumn.STATUS.index()).setCellRenderer(statusRenderer);
    }

    public void hideColumn(int index) {
        getTable().getColumnModel().getColumn(index).setPreferredWidth(0);
        getTable().getColumnModel().getColumn(index).setMinWidth(0);
        getTable().getColumnModel().getColumn(index).setMaxWidth(0);
    }

    public void clearRows() {
        getModel2().refresh();
    }

    /**
     * notifies the model's listeners that a range of rows was updated
     *
     * @param from first index of the range of updated rows
     * @param to last index of the range of updated rows
     */
    public void fireRowsUpdated(int from, int to) {
        getModel2().fireTableRowsUpdated(from, to);
    }

    /**
     * removes a row from the model
     */
    public void removeRow(int row) {
        getModel2().removeRow(row);
    }

    /**
     * sets the entry's status from the state the table's model reports for it
     */
    public void setRowState(FileEntry2 file) {
        file.setStatus(((FileTableModel2) getTable().getModel()).stateOf(file));
    }

    /**
     * @param txt text to attempt to find
     * @return -1 if not found, else the row index
     */
    public int indexOfValue(String txt, int column, FileEntry2 current) {
        int count = getModel2().getRowCount();
        return IntStream.range(0, count)
                .filter(index -> (current == null || current != getModel2().getRow(index)) && getModel2().getValueAt(index, column).toString().equalsIgnoreCase(txt))
                .findFirst()
                .orElse(-1);
    }

    /**
     * @param txt text to attempt to find
     * @return null if not found, else the row instance
     */
    public FileEntry2 findRow(String txt, int column, FileEntry2 current) {
        int count = getModel2().getRowCount();
        return IntStream.range(0, count)
                .filter(index ->
                        (current == null || current != getModel2().getRow(index))
                                && getModel2().getValueAt(index, column).toString().equalsIgnoreCase(txt))
                .mapToObj(index -> getModel2().getRow(index))
                .findFirst()
                .orElse(null);
    }

    /**
     * gets the row from the underlying model
     *
     * @param rowIndex row to get
     * @return {@code  FileEntry2} instance
     */
    public FileEntry2 getRow(int rowIndex) {
        if (rowIndex < getRowCount2()) {
            return getModel2().getRow(rowIndex);
        }
        return null;
    }

    /**
     * gets the total amount of rows in {@code  model2}
     *
     * @return the value of {@code  this.model.getRowCount ()}
     */
    public int getRowCount2() {
        return getModel2().getRowCount();
    }

    /**
     * removes all the rows from the underlying model
     */
    public void removeAllRows() {
        int count = getModel2().getRowCount();
        IntStream.range(0, count)
                .map(index -> count - index - 1)
                .forEach(index -> getModel2().removeRow(index));
    }

    public int countMatching(List<ColorMode> colorModes) {
        if (getModel2() == null) return 0;
        long count = getModel2().getRows().stream()
                .filter(model -> colorModes.contains(model.getColor())).count();
        return (int) count;
    }


    public static final FileColumn[] columns = FileColumn.values();
    private JTable table;
    private FileTableModel2 model;

}
