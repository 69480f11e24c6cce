package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;

public class RendererTablePanel
  extends DraggableTreeTable
  implements TableView, SelectionListener, ActionListener, ContextListener2
{
  private static final String keyName;
  private static final String[] strings;
  private boolean busy = false;
  private Controller presenter = null;
  private int titleColumn = -1;
  
  @Override
  public void setLoading(boolean loading) {
    this.busy = loading;
  }
  
  @Override
  public boolean isLoading() {
    return this.busy;
  }
  
  public int getTitleColumn() {
    return this.titleColumn;
  }
  
  public RendererTablePanel(Controller presentr, FilteredTreeTableModel treetablemodel, Settings3 id, boolean isVisible, int minWidth, Settings3 min, Settings3 max, List<Settings3> settings, Settings3 pref)
  {
    super(treetablemodel, id, isVisible, minWidth, min, max, settings, pref);
    
    String[] columns = treetablemodel.getColumnKeys();
    if (columns != null) {
      for (int i = 0; i < columns.length; i++) {
        if (columns[i].equals(RendererTablePanel.strings[1]))
        {
          this.titleColumn = i;
        }
      }
    }
    
    this.presenter = presentr;
    int nColumn = getTitleColumn();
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
  public void onItemInserted(Listener obj)
  {
    reload();
  }
  
  @Override
  public void onItemUpdated(Listener obj)
  {
    if (isLoading()) {
      return;
    }
    repaint();
  }
  
  @Override
  public void onItemDeleted(Listener obj)
  {
    reload();
  }
  
  @Override
  public void onItemCleared(Listener obj)
  {
    reload();
  }
  
  @Override
  public void onItemRefreshed(Listener obj)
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
    return this.presenter.buildTree();
  }
  
  @Override
  public void valueChanged(TreeSelectionEvent treeselectionevent)
  {
    if (isLoading()) {
      return;
    }
    if (getSelectedValue() instanceof ItemMenuProvider menuprovider) {
      Node7 item = (Node7) menuprovider.getItem();
      
      setLoading(true);
      Session.getInstance().select(item);
      setLoading(false);
    }
  }
  
  @Override
  public void onViewChanged(ChangeEvent4 paramNotificationWrapper)
  {
    ChangeType2 type = paramNotificationWrapper.getType();
    switch (type)
    {
    case SELECTION_CHANGED: 
      SelectionHandler2.handle(paramNotificationWrapper, this, null, null);
      
      break;
    default: 
      break;
    }
  }
  
  // Decodes the class's string table.
  static
  {
    String[] decoded = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u000f';
    int position = -1;
    int seed = 86;
    while (!packed.isEmpty()) { // the table is empty: the strings stay unset
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 51; break;
        case 1: 
          mask = 42; break;
        case 2: 
          mask = 5; break;
        case 3: 
          mask = 58; break;
        case 4: 
          mask = 96; break;
        case 5: 
          mask = 98; break;
        default: 
          mask = 83;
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
    keyName = strings[0];
  }
}
