/*
 * Holds a tree of TreeNode6 nodes built from a list of AngleFileUpdater items, along with a
 * property bag, a user object and a set of TreeListener callbacks. The constructor starts an empty
 * root. setItems replaces that root with one node per item, named after the item and labelled with
 * its short name. After that, findNode searches the nodes by name, getTree turns the tree into a
 * SceneNode, and findItem or lookupItem map a node name back to its item.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class NodeTree
{
  private PropertyBag properties = new PropertyBag();

  public PropertyBag getProperties()
  { return properties; }

  private String name; 
  private TreeNode6 root; 
  private ArrayList<AngleFileUpdater> items = null;  
  private Object userObject = null;

  public String getName()
  { return name; }

  public TreeNode6 getRoot()
  {  return this.root; }

  public Object getUserObject()
  { return userObject; }

  /** The row a row node hangs from: the row it links to (its source), or null when it links to none. */
  public static RowNode parentOf(RowNode node)
  { return node != null && node.getLink() instanceof RowNode parent && parent != node ? parent : null; }

 private final EventListenerList listeners =
 new EventListenerList();

 public void addListener(TreeListener listener)
 { 
   // Listeners are compared by identity, so the same instance is registered at most once.
   TreeListener[] array = listeners.getListeners(TreeListener.class);
   for (int i = 0; i < array.length; ++i)
   { 
     if (array[i]==listener) return;
   } 
   listeners.add(TreeListener.class, listener);
 } 

 public void removeListener(TreeListener listener)
 { 
   listeners.remove(TreeListener.class, listener);
 } 

 public TreeListener[] getListeners()
 { 
   return listeners.getListeners(TreeListener.class);
 }

  public NodeTree(Object userData)
  {    
    this.userObject = userData;
    root = new TreeNode6(this);
  } 

  public TreeNode6 findNode(String name)
  {
    if (root.matchesName(name)) return root;
    return root.findDescendant(name); 
  }

  public SceneNode getTree()
  { return root.buildTree(true); }

  /**
   * Linear search that returns the first item whose name equals the key; setItems must be called
   * first, because items starts null.
   */
  public AngleFileUpdater findItem(String key)
  {
    for (AngleFileUpdater f : items)
      if (f.name.equals(key))
        return f;
    return null; 
  }

  public AngleFileUpdater lookupItem(String key)
  {
    for (AngleFileUpdater f : items)
      if (f.name.equals(key))
        return f;
    return null; 
  }

  public void setItems(ArrayList<AngleFileUpdater> value)
  {
    this.items = value; 
    // A fresh root discards every node built by an earlier call.
    root = new TreeNode6(NodeTree.this);  

    List<TreeNode6> list = new ArrayList<TreeNode6>();
    for (AngleFileUpdater f : items)
    { 
      TreeNode6 node = new TreeNode6(NodeTree.this);  
      node.setName(f.name);
      node.setLabel(f.getShortName());
      list.add(node); 
    } 
 
    // nodes without a parent key go under the root, the others under the node whose name matches the key
    for (TreeNode6 node : list)
    {
      if (node.getKey()==null)
      { 
        root.addChild(node); 
        continue; 
      } 

      for (TreeNode6 node0 : list)
      { 
        // A node whose key matches several node names is added under each of them, and its parent
        // ends up as the last match.
        if (node.getKey().equals(node0.getName()))
        { 
          node0.addChild(node); 
        } 
      } 

    } 

  }

}
