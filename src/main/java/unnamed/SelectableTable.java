/*
 * Wraps a single DefaultTableModel, shared by every instance through a static field, in a SwingX
 * table that cannot be edited through the view. Calling setupTable sets the column names on that
 * shared model, enables single-row selection and the column control, and registers the table as
 * its own mouse listener, so the names apply to every instance.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

public class SelectableTable extends JXTable implements KeyListener, MouseListener
{
	public ArchiveNode rowSource = null;
	/**
	 * Static, so column names and rows set through one table appear in all of them.
	 */
	private static DefaultTableModel tableModel = new DefaultTableModel();

	public Class getColumnClass(int columnIndex)
	{
		Class columnClass;
		try
		{
			Object colData;
			colData = getValueAt(0,columnIndex);

			columnClass = colData.getClass();
		}
		catch (Exception e)
		{
			Log.logger.error (Log.format (e));
		}

		// The probe of row 0 is discarded here, so the method returns null whatever it found.
		columnClass = null;
		Class clazz = columnClass;

		return clazz;
	}
	
	public SelectableTable()
	{
		super(tableModel);
	}
	
	public DefaultTableModel getTableModel()
	{
		return tableModel;
	}
	
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	public void setupTable(String[] colNames)
	{
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		String[] tblColumnNames = colNames;

		tableModel.setColumnIdentifiers(tblColumnNames);

		setColumnControlVisible(true);
		setModel(tableModel);
		addMouseListener(this);
	}
	
	public void hideColumns(int[] idx)
	{
		/* collapse the given columns to zero width;
		   without capture sources the first index is collapsed unchecked */
		String[] caps = CaptureSource.getSources();

		for (int c=0; c<idx.length || (caps==null && c==0); c++)
		{
			// Zeroing the minimum and maximum as well as the preferred width keeps the user from
			// dragging the column open again.
			getColumnModel().getColumn(idx[c]).setPreferredWidth(0);
			getColumnModel().getColumn(idx[c]).setMinWidth(0);
			getColumnModel().getColumn(idx[c]).setMaxWidth(0);
		}
	}
	
	public void setColumnAlignment(int column, int alignType)
	{
		// A fresh renderer per call replaces whatever renderer the column had.
		DefaultTableCellRenderer colRenderer = new DefaultTableCellRenderer();
		colRenderer.setHorizontalAlignment(alignType);

		TableColumnModel colModel = getColumnModel();
		colModel.getColumn(column).setCellRenderer(colRenderer);
	}

	@Override
	public void setValueAt(Object o, int i, int i1)
	{

	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		getSelectedRow();
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public TableModel getModel() {
		return getTableModel();
	}
}
