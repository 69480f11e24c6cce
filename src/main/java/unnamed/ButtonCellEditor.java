package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class ButtonCellEditor extends AbstractCellEditor 
	implements TableCellRenderer, TableCellEditor, ActionListener, MouseListener
{
	private static final long serialVersionUID = 1L;
	private JTable table;
	private Action action;
	private int mnemonic;
	private Border normalBorder;
	private Border selectedBorder;
	
	private JButton rendererButton,
									editorButton;
	private Object value;
	private boolean pressed;
	
	private static final String colorKey;
	
	static {
		char[] c;
		int i,
			l,
			e;
		String name = "";
		c = name.toCharArray();
		l = c.length;
		e = 94;
		i = 0;
		while (i < l) {
			c[i] = (char)(c[i] ^ (e ^ (i % 7 == 0 ? 8 :
																i % 7 == 1 ? 82 :
																i % 7 == 2 ? 23 : 
																i % 7 == 3 ? 45 :
																i % 7 == 4 ? 80 :
																i % 7 == 5 ? 22 :
																	12)));
			i++;
		}
		
    String msg = new String(c).intern();
    
    colorKey = msg;
	}

	/**
   * Create a ButtonCellEditor specifying the column that contains the
   *  buttons and the Action that should be invoked when a button is clicked.
   *
   * @param table The JTable that contains buttons to be managed.
   * @param action The Action that will be invoked when a button is clicked.
   * @param column The column index that contains the buttons.
   */
	public ButtonCellEditor(JTable table, Action action, int column) {
		super();
		this.table = table;
		this.action = action;

		rendererButton = new JButton();
  	editorButton = new JButton();
  	editorButton.setFocusPainted( false );
  	editorButton.addActionListener( this );
  	normalBorder = editorButton.getBorder();

  	setSelectedBorder( new LineBorder(Color.BLUE) );

  	TableColumnModel columnModel = table.getColumnModel();

  	columnModel.getColumn(column).setCellRenderer( this );
  	columnModel.getColumn(column).setCellEditor( this );
  	table.addMouseListener( this );

	}
	
	public Border getSelectedBorder() {
		return selectedBorder;
	}

	public void setSelectedBorder(Border selectedBorder) {
		this.selectedBorder = selectedBorder;
		editorButton.setBorder(selectedBorder);
	}

  /**
   * The mnemonic used by the buttons.
   *
   * @return The mnemonic of the buttons.
   */
  public int getMnemonic()
  {
          return mnemonic;
  }

  /**
   * Specify the mnemonic to be used by the buttons.
   *
   * @param mnemonic The mnemonic for the buttons.
   */
  public void setMnemonic(int mnemonic)
  {
          this.mnemonic = mnemonic;

          rendererButton.setMnemonic(mnemonic);
          editorButton.setMnemonic(mnemonic);
  }

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) 
	{
		final int[] sm = Flags.getTable();
		{
			if(value == null) {
				editorButton.setText("");
				editorButton.setIcon(null);
				if(sm != null) {
					this.value = value;
					return editorButton;
				}
			} 
			
			if(value instanceof Icon) {
				editorButton.setText("");
				editorButton.setIcon( (Icon)value );
				if(sm == null) 
				{
					editorButton.setText( value.toString() );
					editorButton.setIcon( null );
				}
			} else {
				editorButton.setText( value.toString() );
				editorButton.setIcon( null );
			}
		}
	
		this.value = value;
		return editorButton;
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		final int[] sm = Flags.getTable();
		{
    	if(isSelected)
    	{
    		rendererButton.setForeground( table.getSelectionForeground() );
    		rendererButton.setBackground( table.getSelectionBackground() );
    		if(sm == null)
    		{
    			rendererButton.setForeground( table.getForeground() );
    			rendererButton.setBackground( UIManager.getColor(colorKey) );
    		}
    	}
    	else
    	{
    		rendererButton.setForeground( table.getForeground() );
    		rendererButton.setBackground( UIManager.getColor(colorKey)  );
    	}
    	
    	if(hasFocus) {
    		rendererButton.setBorder( selectedBorder );
    		if(sm == null) 
    		{
    			rendererButton.setBorder( normalBorder );
    		}
    	}
    	else {
    		rendererButton.setBorder( normalBorder );
    	}

    	if(value == null) {
    		rendererButton.setText("");
    		rendererButton.setIcon(null);
    		if(sm != null) 
    			return rendererButton;
    	}
    	
    	if(value instanceof Icon) {
    		rendererButton.setText("");
    		rendererButton.setIcon((Icon)value);
    		if(sm == null)
    		{
    			rendererButton.setText( value.toString() );
    			rendererButton.setIcon( null );
    		}
    	} else {
    		rendererButton.setText(value.toString());
    		rendererButton.setIcon(null);
    	}


		}
		return rendererButton;
	}

	/**
   *  Stops editing and invokes the Action, passing the model row index
   *  of the edited row as the action command.
   */
	@Override
	public void actionPerformed(ActionEvent e) {
		int modelRow = this.table.convertRowIndexToModel(table.getEditingRow());
		this.fireEditingStopped();

		 //	Invoke the Action

		ActionEvent event = new ActionEvent(
			table,
			ActionEvent.ACTION_PERFORMED,
			"" + modelRow);

		this.action.actionPerformed( event );
		
	}

	/**
   *  Implement a MouseListener
   *  A press on this editor followed by a release stops the cell editing.
   */
	@Override
	public void mouseClicked(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {
		if ( table.isEditing() && table.getCellEditor() == this )
    	pressed = true;
	}


	@Override
	public void mouseReleased(MouseEvent e) {
		if( pressed && table.isEditing() ) {
    	table.getCellEditor().stopCellEditing();
    }

    pressed = false;
	}

}
