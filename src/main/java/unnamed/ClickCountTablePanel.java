package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;

public class ClickCountTablePanel
  extends DraggableTreeTable
  implements RowListener, SelectionListener, ActionListener, ContextListener2
{
  private static final String keyName;
  private static final String[] strings;
  private boolean busy = false;
  private ModelSource source = null;
  private int clickColumn = -1;
  
  @Override
  public void setLoading(boolean loading)
  {
    this.busy = loading;
  }
  
  @Override
  public boolean isLoading() {
    return this.busy;
  }
  
  public int getClickColumn() {
    return this.clickColumn;
  }
  
  public ClickCountTablePanel(ModelSource source, FilteredTreeTableModel treetablemodel, Settings3 id, boolean isVisible, int minWidth, Settings3 min, Settings3 max, List<Settings3> settings, Settings3 pref)
  {
    super(treetablemodel, id, isVisible, minWidth, min, max, settings, pref);
    
    String[] columns = treetablemodel.getColumnKeys();
    if (columns != null) {
      for (int i = 0; i < columns.length; i++) {
        if (columns[i].equals(ClickCountTablePanel.strings[0]))
        {
          this.clickColumn = i;
        }
      }
    }
    
    this.source = source;
    int nColumn = getClickColumn();
    if (nColumn != -1)
    {
      CellRenderer cellRenderer = new CellRenderer(this);
      try
      {
        getColumnModel().getColumn(nColumn).setCellRenderer(cellRenderer);
      }
      catch (Exception ex) {
        Log.logger.debug(Log.getStackTrace(ex));
      }
    }
  }
  
  @Override
  public void onRowInserted(RowEvent eventflow)
  {
    reload();
  }
  
  @Override
  public void onRowUpdated(RowEvent eventflow)
  {
    if (isLoading()) {
      return;
    }
    repaint();
  }
  
  @Override
  public void onRowDeleted(RowEvent eventflow)
  {
    reload();
  }
  
  @Override
  public void onRowCleared(RowEvent eventflow)
  {
    reload();
  }
  
  @Override
  public void onRowRefreshed(RowEvent eventflow)
  {
    if (isLoading()) {
      return;
    }
    repaint();
  }
  
  @Override
  public void keyPressed(KeyEvent keyevent) {}
  
  @Override
  public void keyReleased(KeyEvent keyevent) {}
  
  @Override
  public void keyTyped(KeyEvent keyevent) {}
  
  @Override
  public void actionPerformed(ActionEvent arg0) {}
  
  @Override
  protected SceneNode createRootNode()
  {
    return this.source.buildTree();
  }
  
  @Override
  public void valueChanged(TreeSelectionEvent treeselectionevent)
  {
    if (isLoading()) {
      return;
    }
    if (getSelectedValue() instanceof ActionsProvider menuprovider) {
      RowNode item = menuprovider.getNode();
      
      setLoading(true);
      Session.getInstance().select(item);
      setLoading(false);
    }
  }
  
  @Override
  public void mousePressed(MouseEvent event)
  {
    super.mousePressed(event);
    
    if (SwingUtilities.isLeftMouseButton(event))
    {
      int column = getSelectedColumn();
      if ((column > -1) && (column < getColumnCount() - 1))
      {
        String title = (String)getColumnModel().getColumn(column).getHeaderValue();
        if (title.equals(Message2.format(ClickCountTablePanel.strings[1], new Object[0])))
        {
          if (getSelectedValue() instanceof ActionsProvider actionsprovider)
          {
            RowNode item = actionsprovider.getNode();
            if (item != null)
            {
              item.setClickCount(item.getClickCount() + 1);
              item.setLastClickDate(new Date(), false);
              item.setMarked(false);
              repaint();
            }
          }
        }
      }
    }
  }
  
  @Override
  public void onViewChanged(ChangeEvent4 paramNotificationWrapper)
  {
    ChangeType2 type = paramNotificationWrapper.getType();
    switch (type)
    {
    case SELECTION_CHANGED: 
    case MULTI_SELECTION: 
      SelectionHandler2.handle(paramNotificationWrapper, this, null, null);
      break;
    default: 
      break;
    }
  }
  
  // Decodes the class's string table.
  static {
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u000f';
    int position = -1;
    int seed = 39;
    while (true) {
      position++;
      if (packed.isEmpty()) break; // the table is empty: the strings stay unset
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 95; break;
        case 1: 
          mask = 87; break;
        case 2: 
          mask = 73; break;
        case 3: 
          mask = 80; break;
        case 4: 
          mask = 98; break;
        case 5: 
          mask = 96; break;
        default: 
          mask = 40;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      break;
    }
    strings = decoded;
    keyName = strings[2];
  }
}
