/*
 * Wraps a PairTableModel in a JXTable that edits Measurement cells with a NumericCellEditor, and
 * passes operations on (Node7, MapObject) pairs through to that model. The model is created with
 * the field and bound to the table in the constructor, so the panel's calls and the table act on
 * the same model instance.
 */
package unnamed;

import java.util.List;

import javafx.util.Pair;

import javax.swing.table.TableColumnModel;

import lombok.Getter;

import org.jdesktop.swingx.JXTable;

public class PairTablePanel
{
    /**
     * @return the tableModel
     */
    @Getter private PairTableModel tableModel = new PairTableModel();


    /**
     * @return the table
     */
    @Getter private final JXTable table;


    public PairTablePanel()
    {
        super();
        table = new JXTable(tableModel);
        table.setDefaultEditor(Measurement.class, new NumericCellEditor());

    }


    public PairTableModel getModel()
    {
        return getTableModel();
    }


    public List<Pair<Node7, MapObject>> getPairs()
    {
        PairTableModel tableModel = getTableModel();
        return tableModel.getPairs();
    }


    /**
     * Hides a column by forcing its preferred, minimum and maximum widths to zero; the column
     * stays in the column model, so later column indices do not shift.
     */
    public void hideColumn(int index)
    {
        PairTableModel tableModel = getTableModel();
        if (tableModel == null)
            return;
        TableColumnModel cMdl = getTable().getColumnModel();
        cMdl.getColumn(index).setPreferredWidth(0);
        cMdl.getColumn(index).setMinWidth(0);
        cMdl.getColumn(index).setMaxWidth(0);
    }


    public void clear()
    {
        PairTableModel tableModel = getTableModel();
        if (tableModel != null)
            tableModel.refresh();
    }


    public void addPair(Pair<Node7, MapObject> pair)
    {
        PairTableModel tableModel = getTableModel();
        if (tableModel != null)
            tableModel.addPair(pair);
    }


    /**
     * Sets the model's selectedRow field directly; no bounds check is made here, and the index is
     * stored as given.
     */
    public void setIndex(int index)
    {
        tableModel.selectedRow = index;
    }


    public Pair<Node7, MapObject> getPair(int index)
    {
        PairTableModel tableModel = getTableModel();
        if (tableModel != null)
            return tableModel.getPair(index);
        return null;
    }


    public Pair<Node7, MapObject> getSelected()
    {
        PairTableModel tableModel = getTableModel();
        return tableModel.getSelectedPair();
    }


}
