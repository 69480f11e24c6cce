package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;

public class SelectionTreePanel
  extends DraggableTreeTable
  implements Selectable, SelectionListener, ActionListener, ContextListener2
{
  private static final String keyName;
  private static final String[] strings;
  private boolean selecting = false;
  private TreePresenter presenter = null;
  
  @Override
  public void setLoading(boolean loading) {
    this.selecting = loading;
  }
  
  @Override
  public boolean isLoading() {
    return this.selecting;
  }
  
  public SelectionTreePanel(TreePresenter presenter, FilteredTreeTableModel treetablemodel, Settings3 id, boolean isVisible, int minWidth, Settings3 min, Settings3 max, List<Settings3> settings, Settings3 pref)
  {
    super(treetablemodel, id, isVisible, minWidth, min, max, settings, pref);
    
    this.presenter = presenter;
    this.presenter.addListener(this);
  }
  
  @Override
  protected SceneNode createRootNode()
  {
    return this.presenter.buildTree();
  }
  
  @Override
  public void valueChanged(TreeSelectionEvent treeselectionevent) {
    if (getSelectedValue() instanceof NodeWrapper wrapper) {
      RenameOptions options = wrapper.getNode();
      
      setLoading(true);
      if (options.getTarget() != null)
      {
        Session.getInstance().select(options.getTarget());
      }
      setLoading(false);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent arg0)
  {
    Log.logger.debug(SelectionTreePanel.strings[3]);
  }
  
  @Override
  public void onViewChanged(ChangeEvent4 nw)
  {
    ChangeType2 type = nw.getType();
    
    if (type == ChangeType2.SELECTION_CHANGED)
    {
      Collection<?> selectedNodes = nw.getSelectedNodes();
      Collection<?> selectedDocuments = nw.getSelectedDocuments();
      
      List lstNodes = new ArrayList<>();
      NodeWrapper wrapper;
      if (!CollectionUtil.isNullOrEmpty(selectedDocuments))
      {
        for (Object doc : selectedDocuments) {
          if ((wrapper = this.presenter.findItem((Document3) doc)) != null)
          {
            lstNodes.add(wrapper);
          }
        }
      }
      
      if (!CollectionUtil.isNullOrEmpty(selectedNodes))
      {
        for (Object item : selectedNodes) {
          if ((wrapper = this.presenter.findItem((Node7) item)) != null)
          {
            lstNodes.add(wrapper);
          }
        }
      }
      
      selectValues(lstNodes, null);
    }
  }
  
  public String getTitle()
  {
    return Message2.format(SelectionTreePanel.strings[1], new Object[0]);
  }
  
  public String getTooltip()
  {
    return Message2.format(SelectionTreePanel.strings[2], new Object[0]);
  }
  
  @Override
  public void onModelUpdated(UpdateEvent e)
  {
    onValueChanged((TreeElement)null);
  }
  
  // Decodes the class's string table.
  static
  {
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u000f';
    int position = -1;
    int seed = 103;
    boolean secondTable = false;
    while (!packed.isEmpty()) { // the table is empty: the strings stay unset
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 95; break;
        case 1: 
          mask = 114; break;
        case 2: 
          mask = 13; break;
        case 3: 
          mask = 21; break;
        case 4: 
          mask = 24; break;
        case 5: 
          mask = 50; break;
        default: 
          mask = 106;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (secondTable) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u001b';
      position = -1;
      seed = 78;
      secondTable = true;
    }
    strings = decoded;
    keyName = strings[0];
  }
}
