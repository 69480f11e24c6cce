/*
 * Wraps a ResultTableModel built for one Node7 source in a JXTable with a NumericCellEditor for
 * Measurement cells, and passes item and selection calls on MapObjects through to that model. The
 * source is used only to build the model in the constructor.
 */
package unnamed;

import annotations.NotNull;

import java.util.List;

import javax.swing.table.TableColumnModel;

import lombok.Getter;

import org.jdesktop.swingx.JXTable;

public class ResultTablePanel2
{
    /**
     * @return the tableModel
     */
    @Getter private ResultTableModel tableModel;


    /**
     * @return the table
     */
    @Getter private final JXTable table;


    private final Node7 source;


    public ResultTablePanel2(@NotNull Node7 source)
    {
        super();
        this.source = source;
        tableModel = new ResultTableModel(this.source);
        table = new JXTable(tableModel);
        table.setDefaultEditor(Measurement.class, new NumericCellEditor());
    }


    public ResultTableModel getModel()
    {
        return getTableModel();
    }


    public List<MapObject> getItems()
    {
        ResultTableModel tableModel = getTableModel();
        return tableModel.getItems();
    }


    /**
     * Hides a column by forcing its preferred, minimum and maximum widths to zero; the column
     * stays in the column model, so later column indices do not shift.
     */
    public void hideColumn(int index)
    {
        ResultTableModel tableModel = getTableModel();
        if (tableModel == null)
            return;
        TableColumnModel cMdl = getTable().getColumnModel();
        cMdl.getColumn(index).setPreferredWidth(0);
        cMdl.getColumn(index).setMinWidth(0);
        cMdl.getColumn(index).setMaxWidth(0);
    }


    public void clear()
    {
        ResultTableModel tableModel = getTableModel();
        if (tableModel != null)
            tableModel.clear();
    }


    public void addItem(MapObject item)
    {
        ResultTableModel tableModel = getTableModel();
        if (tableModel != null)
            tableModel.addItem(item);
    }


    /**
     * setIndex and getIndex write and read the model's selectedRow field directly, so getIndex
     * returns whatever index was last stored, unchecked here.
     */
    public void setIndex(int index)
    {
        tableModel.selectedRow = index;
    }


    public int getIndex()
    {
        return tableModel.selectedRow;
    }


    public MapObject getItem(int index)
    {
        ResultTableModel tableModel = getTableModel();
        if (tableModel != null)
            return tableModel.getItem(index);
        return null;
    }


}
